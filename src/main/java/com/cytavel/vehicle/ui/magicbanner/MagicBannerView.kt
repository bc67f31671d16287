/*
 * Shows a carousel of cards in a ViewFlipper, where each card is a MagicBoxLayout loaded
 * asynchronously from a URL plus DSL data, and forwards the cards' callbacks to listeners
 * registered on this view. loadBanner clears the previous state, builds one shared MagicInfo that
 * carries the listener bridges, and loads every card in parallel inside one coroutine job. It then
 * adds the successful cards in their original order and applies interval, direction, background,
 * size and autostart. loadedViews is kept aligned with the flipper's children, so a child position
 * maps back to its MagicViewInfo, and the removal methods shrink both together. Cards can also
 * drive the carousel through a call-native map that asks for start, stop or removal, and detaching
 * the view cancels the load and destroys the coroutine helper.
 */
package com.cytavel.vehicle.ui.magicbanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ViewFlipper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.v2.OnLoadStateListener
import com.cytavel.magiccube.v2.click.IOnCubeHttpListener
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.ui.magicbanner.helper.RoundCorner
import com.cytavel.vehicle.ui.magicbanner.helper.resumeSafely
import com.cytavel.vehicle.ui.magicbanner.magiclistener.OnBannerCubeCallNativeListener
import com.cytavel.vehicle.ui.magicbanner.magiclistener.OnBannerCubeClickListener
import com.cytavel.vehicle.ui.magicbanner.magiclistener.OnBannerCubeCountDownListener
import com.cytavel.vehicle.ui.magicbanner.magiclistener.OnBannerCubeHttpListener
import com.cytavel.vehicle.ui.magicbanner.magiclistener.OnBannerCubeReportListener
import com.cytavel.vehicle.ui.magicbanner.model.MagicBannerInfo
import com.cytavel.vehicle.ui.magicbanner.model.MagicConfigInfo
import com.cytavel.vehicle.ui.magicbanner.model.MagicViewInfo
import com.cytavel.vehicle.ui.utils.dpToPx

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Every method reaches the flipper through findViewById with null-safe calls, so on a layout
 * without R.id.flipper they do nothing, and the getters return null, -1 or false.
 */
class MagicBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by loadBanner and read later by setBgColor and setBgImg for their corner radii, so those
     * two methods must run after loadBanner has assigned it.
     */
    internal var bannerInfo: MagicBannerInfo? = null

    /**
     * Built by initMagicConfigInfo before the load coroutine starts and passed to every loadByUrl
     * call, so all cards of one banner share the same scene data and listener bridges.
     */
    private var magicInfo: MagicInfo? = null
    /**
     * Notified from the in-animation start with the position and data of the card that is coming
     * in.
     */
    private var changeListener: OnBannerChangeListener? = null
    private var cubeCallNativeListener: OnBannerCubeCallNativeListener? = null
    private var cubeClickListener: OnBannerCubeClickListener? = null
    private var cubeCountDownListener: OnBannerCubeCountDownListener? = null
    private var cubeHttpListener: OnBannerCubeHttpListener? = null
    private var cubeReportListener: OnBannerCubeReportListener? = null
    /**
     * Told the new visibility whenever a load or a removal hides the banner or a load shows it.
     */
    internal var visibilityStateListener: OnBannerVisibilityStateListener? = null

    /**
     * Created on first use. onDetachedFromWindow destroys it after cancelling loadJob.
     */
    private val mCoroutine by lazy {
        CoroutineSupport()
    }

    /**
     * Holds the running load, so a later loadBanner or a detach can cancel it before its results
     * reach the flipper.
     */
    private var loadJob: Job? = null

    /**
     * These lists are filled in load-completion order, loadedViews is then sorted by index, and
     * both are cleared on each loadBanner.
     */
    private val loadedViews = mutableListOf<MagicViewInfo>()
    private val failedViews = mutableListOf<MagicViewInfo>()

    /**
     * Inflates the layout into this FrameLayout itself, which is where the flipper looked up by
     * every method comes from.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_magic_banner, this)
    }

    /**
     * 获取当前正在显示的View的Data
     */
    fun getCurrentViewData(): MagicViewInfo? {
        // displayedChild is a position among the flipper's children, and it indexes loadedViews
        // because both hold only successful cards sorted by index; the size check covers an empty
        // list or one that is shorter than the flipper.
        val displayedChild = findViewById<ViewFlipper>(R.id.flipper)?.displayedChild ?: return null
        return if (loadedViews.size > displayedChild) {
            val magicViewInfo = loadedViews[displayedChild]
            Logger.d(TAG, "获取当前正在显示的View的 Data:$magicViewInfo")
            magicViewInfo
        } else {
            null
        }
    }

    /**
     * 获取当前正在显示的View的位置
     */
    fun getCurrentViewPosition(): Int {
        // -1 means there is no flipper; this is the position that every cube listener bridge in
        // initMagicConfigInfo passes on.
        val flipper = findViewById<ViewFlipper>(R.id.flipper) ?: return -1
        val displayedChild = flipper.displayedChild
        Logger.d(TAG, "获取当前正在显示的View的 Position:$displayedChild")
        return displayedChild
    }

    /**
     * 动画是否运行中
     */
    fun isFlipping(): Boolean {
        val flipper = findViewById<ViewFlipper>(R.id.flipper)
        return flipper?.isFlipping ?: false
    }

    /**
     * 加载Banner，并且设置加载监听
     *
     * @param info MagicBannerInfo
     * @optional magicConfigInfo MagicConfigInfo?
     * @optional onLoadStateListener OnBannerLoadStateListener?
     */
    fun loadBanner(
            info: MagicBannerInfo,
            magicConfigInfo: MagicConfigInfo? = null,
            onLoadStateListener: OnBannerLoadStateListener? = null
    ) {
        val magicBanners = info.magicBanners
        // A null or empty list returns before anything is cleared, so the banner that is already
        // showing stays untouched.
        if (magicBanners.isNullOrEmpty()) return

        // Cancels an earlier load that is still running, so its cards cannot be added to the
        // flipper after the clear below.
        loadJob?.cancel()

        //先停止Banner的播放,并且移除所有View和缓存的View
        if (isFlipping()) stop()
        // The flipper and both lists are emptied together, which keeps loadedViews positions equal
        // to flipper child positions from the start.
        findViewById<ViewFlipper>(R.id.flipper)?.removeAllViews()
        loadedViews.clear()
        failedViews.clear()

        //设置Banner的配置
        this.bannerInfo = info

        //设置动画监听
        attachAnimationListener()

        //设置Index
        magicBanners.forEachIndexed { index, magicViewInfo -> magicViewInfo.index = index }

        //应用配置
        initMagicConfigInfo(magicConfigInfo)

        // One job for the whole load; each card runs as a child async, and awaitAll waits for all
        // of them before any view is added.
        loadJob = mCoroutine.launch {
            Logger.d(TAG, "start:${System.currentTimeMillis()}")

            val contentList = magicBanners.map { magicViewInfo ->
                async {
                    Logger.d(TAG, "async-start:${System.currentTimeMillis()}")

                    val content = MagicBoxLayout(context)
                    // Suspends until the card's load callback reports a code. On success the async
                    // yields the layout itself (apply returns its receiver) and tags it with the
                    // card index for sorting; otherwise it yields null.
                    if (loadByUrl(content, magicViewInfo) == DSLParser.ErrorCode.SUCCESS.code) {
                        content.apply {
                            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, getAlign(info.align ?: 0))
                            loadedViews.add(magicViewInfo)
                            tag = magicViewInfo.index
                        }
                    } else {
                        failedViews.add(magicViewInfo)
                        null
                    }
                }
            }.awaitAll().filterNotNull().sortedBy {
                //按index排序,保证动画播放是有序的
                it.tag as? Int
            }

            // loadedViews was filled in completion order. Sorting it by index gives it the same
            // order as contentList, so list position i describes flipper child i.
            loadedViews.sortBy { it.index }
            //添加View到动画容器中
            for (content in contentList) {
                // A missing flipper skips the add instead of failing, which then leads to the
                // empty branch below.
                val flipper = findViewById<ViewFlipper>(R.id.flipper) ?: continue
                flipper.addView(content)
            }

            Logger.d(TAG, "end:${System.currentTimeMillis()}")

            //如果没有加载到有效的View,则不显示DSL布局,并通知开发者
            val flipper = findViewById<ViewFlipper>(R.id.flipper)
            // Reached when every card failed or there is no flipper: the empty callback fires and
            // the whole view goes GONE, so no interval, background or autostart is applied.
            if ((flipper?.childCount ?: 0) <= 0) {
                onLoadStateListener?.onLoadEmpty()
                visibility = GONE
                this@MagicBannerView.visibilityStateListener?.onVisibilityState(visibility)
                return@launch
            }
            //设置动画播放间隔
            setInterval(info.interval?.times(1000) ?: 3000)
            //设置播放动画
            setDirection(info.direction ?: 0)
            // setDirection has just installed new animation objects, so the listener is attached
            // again; the one attached before the load sat on the old in-animation.
            attachAnimationListener()
            //设置背景色
            setBgColor(bannerInfo?.bgColor)
            //设置背景图片
            setBgImg(bannerInfo?.bgImg)
            //显示视图
            visibility = View.VISIBLE
            this@MagicBannerView.visibilityStateListener?.onVisibilityState(visibility)
            //设置宽高
            setWidthHeight(info.width, info.height)
            //如果全部加载成功,则通知开发者,否则返回失败的数据列表
            if (findViewById<ViewFlipper>(R.id.flipper)?.childCount == info.magicBanners?.size) {
                onLoadStateListener?.onLoadSuccess()
            } else {
                onLoadStateListener?.onLoadFailed(loadedViews, failedViews)
            }
            //开始播放动画
            if (info.autoStart == true) {
                start()
            }
        }
    }

    /**
     * Turns the callback-based layout load into a suspending call that returns the library's
     * result code: SUCCESS on success, or the failure code that the library reports.
     */
    private suspend fun loadByUrl(layout: MagicBoxLayout, magicViewInfo: MagicViewInfo) =
            suspendCancellableCoroutine<Int> { continuation ->
                layout.loadByUrl(magicViewInfo.dslUrl, magicViewInfo.dslInfo, magicInfo, object : OnLoadStateListener {
                    // resumeSafely is used for both callbacks so the continuation is resumed
                    // through that helper rather than directly.
                    override fun onLoadFailed(code: Int, msg: String?) {
                        continuation.resumeSafely(code) { }
                        Logger.d(TAG, "加载失败:code:$code,msg:$msg")
                    }

                    override fun onLoadSuccess() {
                        continuation.resumeSafely(DSLParser.ErrorCode.SUCCESS.code) { }
                        Logger.d(TAG, "加载成功")
                    }
                }, null)
            }

    /**
     * 给动画容器设置一个动画监听
     */
    private fun attachAnimationListener() {
        // Attaches to whatever in-animation the flipper has at call time. If it has none yet,
        // nothing is attached, so this must run again after any animation change.
        findViewById<ViewFlipper>(R.id.flipper)?.apply {
            inAnimation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                    //刷新改变position事件
                    findViewById<ViewFlipper>(R.id.flipper)?.apply {
                        // displayedChild already points at the incoming child when its
                        // in-animation starts, and the size check skips positions that have no
                        // entry in loadedViews.
                        val displayedChild = displayedChild
                        if (loadedViews.size > displayedChild) {
                            changeListener?.onChanged(displayedChild, loadedViews[displayedChild])
                        }
                    }
                }
            })
        }
    }

    /**
     * 销毁的时候，停止协程
     */
    override fun onDetachedFromWindow() {
        // The job is cancelled before the helper is destroyed, so an unfinished load cannot add
        // views to a detached banner.
        loadJob?.cancel()
        mCoroutine.destroy()
        super.onDetachedFromWindow()
    }

    /**
     * 应用MagicConfig,没有则使用默认的
     *
     * @param config MagicConfigInfo
     */
    private fun initMagicConfigInfo(config: MagicConfigInfo? = null) {
        // A null config still yields a MagicInfo with no scene or metadata but with every listener
        // bridge below, which keeps callbacks flowing in all cases.
        val builder = MagicInfo.Builder()
        config?.apply {
            scene?.let { builder.sceneName(it) }
            subScene?.let { builder.subSceneName(it) }
            metaData?.let { builder.bindMetaData(it) }
            reload?.let { builder.bindMetaData(it) }
        }
        // The card sends a map. For example, {magicOperation: {type: "removeAt", index: 2}}
        // removes flipper child 2, while an unknown type or a missing or non-Int index does
        // nothing. The params are forwarded to the native listener in every case.
        builder.bindOnCubeCallNativeListener { params ->
            Logger.d(TAG, "onCallNative-params:$params")
            //如果params中包含MAGIC_OPERATION_KEY,则需要进行相应的操作
            (params[MAGIC_OPERATION_KEY] as? HashMap<String, Any>)?.apply {
                when (this[MAGIC_OPERATION_KEY_TYPE]) {
                    MAGIC_OPERATION_TYPE_START -> start()
                    MAGIC_OPERATION_TYPE_STOP -> stop()
                    MAGIC_OPERATION_TYPE_REMOVE_CURRENT -> removeCurrentView()
                    MAGIC_OPERATION_TYPE_REMOVE_AT -> {
                        val index = this[MAGIC_OPERATION_KEY_INDEX] as? Int
                        if (index != null) {
                            removeAt(index)
                        }
                    }
                }
            }
            // This runs after any requested operation, so the position reported is the one that
            // follows the start, stop or removal.
            cubeCallNativeListener?.onCallNative(params, getCurrentViewPosition())
        }.bindOnCubeClickListener {
            // With no click listener set, the bridge returns false.
            cubeClickListener?.onCubeClick(it, getCurrentViewPosition()) ?: false
        }.bindOnCubeCountDownListener {
            cubeCountDownListener?.onCountDown(it, getCurrentViewPosition())
        }.bindOnCubeHttpListener(object : IOnCubeHttpListener {
            override fun onResponse(adapter: IResponseAdapter) {
                cubeHttpListener?.onResponse(adapter, getCurrentViewPosition())
            }

            override fun onDataUpdated(data: HashMap<String, Any?>) {
                cubeHttpListener?.onDataUpdated(data, getCurrentViewPosition())
            }

        }).bindOnCubeReportListener {
            // As with clicks, no report listener means false is returned.
            cubeReportListener?.onCubeReport(it, getCurrentViewPosition()) ?: false
        }
        // Replaces the previous MagicInfo. Only cards loaded after this call use it.
        magicInfo = builder.build()
    }

    /**
     * 设置动画间隔时间
     *
     * @param interval Int
     */
    fun setInterval(interval: Int) {
        // The value is in milliseconds, as passed by ViewFlipper.flipInterval. loadBanner converts
        // seconds before calling.
        findViewById<ViewFlipper>(R.id.flipper)?.flipInterval = interval
    }

    /**
     * 设置Banner动画播放方向
     *
     * @param direction Int
     */
    fun setDirection(direction: Int) {
        // The pair is (in, out) animation resources: 0 up, 1 down, 2 left, 3 right. A direction
        // outside 0..3 returns early and keeps the current animations.
        val (inId, outId) = when (direction) {
            0 -> {
                Pair(R.anim.magic_banner_in_bottom, R.anim.magic_banner_out_top)
            }
            1 -> {
                Pair(R.anim.magic_banner_in_top, R.anim.magic_banner_out_bottom)
            }
            2 -> {
                Pair(R.anim.magic_banner_in_right, R.anim.magic_banner_out_left)
            }
            3 -> {
                Pair(R.anim.magic_banner_in_left, R.anim.magic_banner_out_right)
            }
            else -> return
        }
        // setInAnimation loads a new Animation object, so any listener on the old in-animation is
        // lost until attachAnimationListener runs again.
        findViewById<ViewFlipper>(R.id.flipper)?.apply {
            setInAnimation(context, inId)
            setOutAnimation(context, outId)
        }
    }

    /**
     * 改变Banner的样式
     *
     * @param align Int
     */
    fun setAlign(align: Int) {
        // Each card is re-placed in the flipper by its layout gravity.
        val childCount = findViewById<ViewFlipper>(R.id.flipper)?.childCount ?: 0
        // Only cards already in the flipper are changed. Cards added by a later loadBanner take
        // their gravity from info.align instead.
        if (childCount > 0) {
            for (i in 0 until childCount) {
                findViewById<ViewFlipper>(R.id.flipper)?.getChildAt(i)?.apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, getAlign(align))
                }
            }
        }
    }

    /**
     * 按宽高比在布局完成后设置容器高度
     */
    fun setWidthHeight(width: Int?, height: Int?) {
        // Both sides must be positive. Otherwise the flipper keeps whatever height its layout
        // gives it.
        if (width ?: 0 > 0 && height ?: 0 > 0) {
            findViewById<ViewFlipper>(R.id.flipper)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs at the first global layout, when the flipper has a measured width to scale
                // from.
                override fun onGlobalLayout() {
                    var rootHeight = findViewById<ViewFlipper>(R.id.flipper)?.height ?: 0
                    val screenWidth = findViewById<ViewFlipper>(R.id.flipper)?.width ?: 0
                    Logger.d(TAG, "rlRootView?.width:$screenWidth")
                    Logger.d(TAG, "rlRootView?.height:$rootHeight")

                    if ((width ?: 0) > 0 && (height ?: 0) > 0) {
                        // Height follows the given ratio. For example, width 750 and height 300 on
                        // a flipper 1080 px wide gives 1080 * 300 / 750 = 432 px, using integer
                        // division.
                        rootHeight = (screenWidth * (height ?: 0)) / (width ?: 0)
                        Logger.d(TAG, "rlRootViewHeight:$rootHeight")
                    }

                    findViewById<ViewFlipper>(R.id.flipper)?.layoutParams?.apply {
                        this.height = rootHeight
                    }.also {
                        // Assigning layoutParams again triggers a new layout with the computed
                        // height.
                        findViewById<ViewFlipper>(R.id.flipper)?.layoutParams = it
                    }

                    // Removing the listener means the height is computed once, not on every later
                    // layout pass.
                    findViewById<ViewFlipper>(R.id.flipper)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * 开始动画
     */
    fun start() {
        Logger.d(TAG, "startFlipping")
        // With one child or none, flipping is not started, so a single card stays still.
        if ((findViewById<ViewFlipper>(R.id.flipper)?.childCount ?: 0) <= 1) return
        findViewById<ViewFlipper>(R.id.flipper)?.startFlipping()
    }

    /**
     * 结束动画
     */
    fun stop() {
        Logger.d(TAG, "stopFlipping")
        findViewById<ViewFlipper>(R.id.flipper)?.stopFlipping()
    }

    /**
     * Maps the banner align code to a gravity. Values other than 1 and 2, including the default 0
     * from a null info.align, give bottom.
     */
    private fun getAlign(align: Int): Int = when (align) {
        1 -> {
            //居中
            Gravity.CENTER
        }
        2 -> {
            //顶部
            Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
        else -> {
            //底部
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    fun setOnBannerChangeListener(listener: OnBannerChangeListener) {
        this.changeListener = listener
    }

    fun setOnBannerCubeCallNativeListener(listener: OnBannerCubeCallNativeListener) {
        this.cubeCallNativeListener = listener
    }

    fun setOnBannerCubeClickListener(listener: OnBannerCubeClickListener) {
        this.cubeClickListener = listener
    }

    fun setOnBannerCubeCountDownListener(listener: OnBannerCubeCountDownListener) {
        this.cubeCountDownListener = listener
    }

    fun setOnBannerCubeHttpListener(listener: OnBannerCubeHttpListener) {
        this.cubeHttpListener = listener
    }

    fun setOnBannerCubeReportListener(listener: OnBannerCubeReportListener) {
        this.cubeReportListener = listener
    }

    fun setOnBannerVisibilityStateListener(listener: OnBannerVisibilityStateListener) {
        this.visibilityStateListener = listener
    }

    /**
     * 根据index删除指定位置的View
     *
     * @param index Int
     */
    fun removeAt(index: Int) {
        // The index is a flipper child position, not MagicViewInfo.index, so after one removal the
        // positions of later cards shift down by one.
        Logger.d(TAG, "removeAt-index:$index")
        //如果index在不在容器范围内,则直接返回,不进行操作
        if (index < 0 || index >= (findViewById<ViewFlipper>(R.id.flipper)?.childCount ?: 0)) return
        findViewById<ViewFlipper>(R.id.flipper)?.removeViewAt(index)
        // The matching entry in loadedViews is removed as well, so position lookups such as
        // getCurrentViewData stay aligned with the flipper.
        if (index < loadedViews.size) loadedViews.removeAt(index)
        //更新视图当前的显示状态
        updateFlipperVisibility()
    }

    /**
     * 移除当前正在显示的View
     */
    fun removeCurrentView() {
        //移除当前正在显示的DSL布局
        val index = findViewById<ViewFlipper>(R.id.flipper)?.displayedChild
        Logger.d(TAG, "removeCurrentView-index:$index")
        // displayedChild is used even when the flipper is empty. Only a missing flipper skips the
        // removal.
        if (index != null) {
            findViewById<ViewFlipper>(R.id.flipper)?.removeViewAt(index)
            if (index < loadedViews.size) loadedViews.removeAt(index)
            //更新视图当前的显示状态
            updateFlipperVisibility()
        }
    }

    /**
     * 更新动画容器的显示状态,如果等于1则动画停止,如果小于等于0则隐藏整个视图
     */
    private fun updateFlipperVisibility() {
        val flipper = findViewById<ViewFlipper>(R.id.flipper)
        Logger.d(TAG, "flipper?.childCount:${flipper?.childCount}")
        // A single remaining card stops flipping but stays visible. An empty flipper hides the
        // whole banner and notifies the visibility listener.
        if (flipper?.childCount == 1) {
            stop()
        } else if ((flipper?.childCount ?: 0) <= 0) {
            visibility = View.GONE
            this@MagicBannerView.visibilityStateListener?.onVisibilityState(visibility)
        }
    }

    /**
     * 设置背景色
     */
    fun setBgColor(bgColor: String?) {
        // Null or empty means no color is applied, and any earlier background stays.
        if (bgColor.isNullOrEmpty()) return
        try {
            // A positive uniform radius wins. The four corner radii are used only when it is zero
            // or missing.
            val radius = bannerInfo?.radius ?: 0
            val dpRadius = dpToPx(radius)
            if (dpRadius > 0) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which the catch below turns into a logged stack trace with no background change.
                findViewById<ViewFlipper>(R.id.flipper)?.background = createRoundedDrawable(Color.parseColor(bgColor), dpRadius)
            } else {
                val leftTopRadius = bannerInfo?.leftTopRadius ?: 0
                val rightTopRadius = bannerInfo?.rightTopRadius ?: 0
                val leftBottomRadius = bannerInfo?.leftBottomRadius ?: 0
                val rightBottomRadius = bannerInfo?.rightBottomRadius ?: 0
                val dpLeftTopRadius = dpToPx(leftTopRadius)
                val dpRightTopRadius = dpToPx(rightTopRadius)
                val dpLeftBottomRadius = dpToPx(leftBottomRadius)
                val dpRightBottomRadius = dpToPx(rightBottomRadius)
                // Corners without a value get 0, which leaves them square.
                findViewById<ViewFlipper>(R.id.flipper)?.background = createCornerRadiiDrawable(Color.parseColor(bgColor), dpLeftTopRadius, dpRightTopRadius, dpLeftBottomRadius, dpRightBottomRadius)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置背景图片
     */
    fun setBgImg(bgImg: String?) {
        // Unlike setBgColor there is no try block here, and the image is fetched asynchronously,
        // so when it arrives it replaces the color background that loadBanner set just before.
        if (bgImg.isNullOrEmpty()) return
        val radius = bannerInfo?.radius ?: 0
        val dpRadius = dpToPx(radius)

        // The same rule as setBgColor: a uniform radius first, then per-corner radii, and null
        // when every corner is zero, which loads the image with no bitmap transform.
        val roundCorner = if (dpRadius > 0) {
            RoundCorner(dpRadius)
        } else {
            val leftTopRadius = bannerInfo?.leftTopRadius ?: 0
            val rightTopRadius = bannerInfo?.rightTopRadius ?: 0
            val leftBottomRadius = bannerInfo?.leftBottomRadius ?: 0
            val rightBottomRadius = bannerInfo?.rightBottomRadius ?: 0
            val dpLeftTopRadius = dpToPx(leftTopRadius)
            val dpRightTopRadius = dpToPx(rightTopRadius)
            val dpLeftBottomRadius = dpToPx(leftBottomRadius)
            val dpRightBottomRadius = dpToPx(rightBottomRadius)
            if (dpLeftTopRadius > 0 || dpRightTopRadius > 0 || dpLeftBottomRadius > 0 || dpRightBottomRadius > 0) {
                RoundCorner(dpLeftTopRadius, dpRightTopRadius, dpLeftBottomRadius, dpRightBottomRadius)
            } else {
                null
            }
        }

        val flipper = findViewById<ViewFlipper>(R.id.flipper)

        if (flipper != null) {
            // Glide is bound to the view's context, so the request follows that context's
            // lifecycle.
            val requestBuilder = Glide.with(context).load(bgImg)
            if (roundCorner != null) {
                requestBuilder.apply(RequestOptions.bitmapTransform(roundCorner))
            }
            requestBuilder.into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The loaded drawable becomes the flipper background. It is not scaled to the
                    // flipper beyond what the transform does.
                    flipper.background = resource
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // On failure the current background stays unless Glide supplies an error
                    // drawable.
                    if (errorDrawable != null) {
                        flipper.background = errorDrawable
                    }
                }
            })
        }

    }

    private fun createRoundedDrawable(color: Int, radius: Int): Drawable {
        val drawable = GradientDrawable()
        // One radius for all four corners, given in pixels after dpToPx.
        drawable.cornerRadius = radius.toFloat()
        drawable.setColor(color)
        return drawable
    }

    private fun createCornerRadiiDrawable(color: Int, leftTopRadius: Int, rightTopRadius: Int, leftBottomRadius: Int, rightBottomRadius: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        //GradientDrawable的顺序为左上、右上、右下、左下
        drawable.cornerRadii = floatArrayOf(
                leftTopRadius.toFloat(), leftTopRadius.toFloat(),
                rightTopRadius.toFloat(), rightTopRadius.toFloat(),
                rightBottomRadius.toFloat(), rightBottomRadius.toFloat(),
                leftBottomRadius.toFloat(), leftBottomRadius.toFloat()
        )
        // Each corner takes two floats, x and y. Both are the same value, so every corner is a
        // circular arc.
        return drawable
    }

    companion object {
        private const val TAG = "MagicBannerView"

        /**
         * Keys and type values of the call-native map that initMagicConfigInfo reads. The map
         * under magicOperation must be a HashMap whose type value is one of the four strings
         * below; for removeAt it also needs an Int under index.
         */
        const val MAGIC_OPERATION_KEY = "magicOperation"
        const val MAGIC_OPERATION_KEY_TYPE = "type"
        const val MAGIC_OPERATION_KEY_INDEX = "index"

        const val MAGIC_OPERATION_TYPE_START = "start"
        const val MAGIC_OPERATION_TYPE_STOP = "stop"
        const val MAGIC_OPERATION_TYPE_REMOVE_CURRENT = "removeCurrent"
        const val MAGIC_OPERATION_TYPE_REMOVE_AT = "removeAt"
    }
}
