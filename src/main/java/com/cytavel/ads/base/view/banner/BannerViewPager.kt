/*
 * Shows a looping carousel of ad pages on top of ViewPager. The adapter holds realCount items plus
 * copy pages at each end, and every adapter position is folded back to a real index before it
 * reaches the indicator, listeners or template creator. setPages feeds createItem, which sizes the
 * data, then startPager, which installs or refreshes BannerAdapter and starts the auto-turn
 * Runnable; once scrolling stops, the page-change listener jumps silently from a copy page to its
 * real twin. Auto-turning is a self-reposting task that touches, visibility changes, attach/detach
 * and feedback popups stop and restart. Inside a NestedScrollView or RecyclerView, visibility
 * after each scroll decides whether turning runs and whether page callbacks fire, and several
 * private ViewPager members are reached by reflection.
 */
package com.cytavel.ads.base.view.banner

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Scroller

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnCellClickListener
import com.cytavel.ads.base.view.banner.indicator.Indicator
import com.cytavel.ads.base.view.banner.transformer.HorizontalPageTransformer
import com.cytavel.ads.base.view.banner.transformer.VerticalPageTransformer
import com.cytavel.ads.base.view.helper.NestedScrollViewScrollListenerHelper
import com.cytavel.ads.base.view.helper.RecyclerViewScrollListenerHelper
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.isViewSelfVisible
import com.cytavel.ads.ext.logd
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.ads.widget.IOnTemplateClickListener
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.hellobikeatlas.R

import java.lang.reflect.Field
import java.lang.reflect.Method

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements FeedbackInterface so feedback popups pause and resume turning, and
 * IOnAdContainerHandler so ad removals rebuild the page list.
 */
class BannerViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs), FeedbackInterface,
    IOnAdContainerHandler {

    companion object {

        /**
         * Delay in milliseconds between automatic page turns, used by postDelayed;
         * setAutoTurningTime also falls back to it when given 0.
         */
        private const val DEFAULT_AUTO_TIME: Int = 3000
        /**
         * Fixed duration in milliseconds for every page scroll once XBannerScroller is installed.
         */
        private const val DEFAULT_PAGER_DURATION: Int = 800

        const val HORIZONTAL = 0
        const val VERTICAL = 1

        /**
         * Fling speed in pixels per second (velocity is computed per 1000 ms) beyond which a
         * release turns the page regardless of how far it was dragged.
         */
        private const val VEL_THRESHOLD = 400

        /**
         * Initial number of extra copy pages, split evenly as sidePage at each end of the adapter.
         */
        private const val NORMAL_COUNT = 2;

        private const val DEFAULT_ORIENTATION = HORIZONTAL

    }


    /**
     * Receives real (folded) page indices both on page selection and when a page is clicked; null
     * disables both.
     */
    internal var onCellClickListener: OnBannerPageChangeListener? =
        null

    fun setBannerPageChangeListener(listener: OnBannerPageChangeListener): BannerViewPager {
        onCellClickListener = listener
        return this
    }

    //viewpager是否可以滚动
    private var mIsAllowUserScroll = true

    /*viewpager的数据源*/
    private val data: MutableList<Any> = ArrayList()
    /**
     * True while an auto-turn chain should run; task checks it on each run, so clearing it ends
     * the chain at the next run.
     */
    private var isAutoPlay: Boolean = false
    private var indicatorVisible: Boolean = true
    /**
     * Auto-play setting from XML or setAutoPlay; startTurning does nothing while it is false.
     */
    private var isCanAutoPlay: Boolean = false
    /**
     * Lets the first onInvisibleToUser call skip the mid-scroll snap.
     */
    private var mIsFirstInvisible = true
    /**
     * Read by onAttachedToWindow: false only arms it on the next attach, true makes that attach
     * clear ViewPager's first-layout flag. startPager resets it to false.
     */
    private var isFirstLayoutToField = false

    fun setFirstLayoutToField(firstLayoutToField: Boolean) {
        isFirstLayoutToField = firstLayoutToField
    }

    //自动播放的时间
    private var autoTurningTime = DEFAULT_AUTO_TIME

    //当前是否可见
    private var isLocalVisibleDefault: Boolean = false

    //viewpager的滚动速度
    private var pagerScrollDuration = DEFAULT_PAGER_DURATION

    //指示器
    private var indicator: Indicator? = null

    //ViewPager的数据绑定器
    private var holderCreator: HolderCreator? = null

    fun getHolderCreator(): HolderCreator? {
        return holderCreator
    }

    //当前viewpager滚动的位置
    private var mPageScrollPosition: Int = 0
    /**
     * mPageScrollPosition and this offset are the last values from onPageScrolled; the release
     * handler and onInvisibleToUser use them to decide where to settle.
     */
    private var mPageScrollPositionOffset: Float = 0f
    /**
     * Number of real items, set by createItem; 0 when the list is empty or no holderCreator is
     * set.
     */
    private var realCount: Int = 0
    /**
     * Copies placed before the first real page, equal to needPage / 2; toRealPosition subtracts
     * it.
     */
    private var sidePage: Int = 0
    /**
     * Adapter page count: realCount plus needPage copies, or 1 for a single item.
     */
    private var needCount: Int = 0

    //此控件父控件的目标Container
    var parentContainer: BaseAdView? = null
    //嵌套的RecyclerView
    private var recyclerView: RecyclerView? = null

    private var adSourceBean: HBAdSourcesBean? = null
    private var itemHBItemRoudHelper: HBItemRoudHelper? = null

    fun setAdSourceBean(bean: HBAdSourcesBean?) {
        adSourceBean = bean
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? = adSourceBean


    // VP滚动方向
    private var mOrientation = HORIZONTAL

    fun getMOrientation(): Int {
        return mOrientation
    }

    /**
     * Changes the stored orientation only; setOrientation also reapplies the page transformer and
     * overscroll mode.
     */
    fun setMOrientation(mOrientation: Int) {
        this.mOrientation = mOrientation
    }

    //多页中 单个宽度
    private var multiWidth: Int = 0

    //固定宽高的情况下宽高比
    private var dimensionRatio = 0f

    //需要到多页播放的实际viewpage数量
    private var needPage = NORMAL_COUNT

    fun isCanAutoPlay(): Boolean {
        return isCanAutoPlay
    }

    /**
     * Reports running auto-play only when there is more than one real page.
     */
    fun isAutoPlay(): Boolean {
        return isAutoPlay && realCount > 1
    }

    private val TAG = "BannerViewPager"

    /**
     * Kept as a field so removeScrollListener can unregister the same instance; when a scroll ends
     * it re-checks visibility inside the NestedScrollView.
     */
    private val scrollViewListener = object : NestedScrollViewScrollListenerHelper.OnScrollListener {
        override fun onScrollFinished(scrollView: NestedScrollView) {
            reSetLocalVisible(isViewSelfVisible(this@BannerViewPager, scrollView))
        }
    }

    /**
     * Called on every attach and paired with removeScrollListener on detach. For the RecyclerView
     * only idle states count, and the banner is visible only when both the helper's flag and its
     * own visibility check agree.
     */
    private fun addScrollListener() {
        NestedScrollViewScrollListenerHelper.addScrollListener(scrollView, scrollViewListener)
        RecyclerViewScrollListenerHelper.addScrollListener(
            recyclerView, object : RecyclerViewScrollListenerHelper.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    isVisibie: Boolean,
                    scrollState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, isVisibie, scrollState)
                    if (scrollState == SCROLL_STATE_IDLE) {
                        val isViewVisible = isVisibie && isViewSelfVisible(
                            this@BannerViewPager, recyclerView
                        )
                        reSetLocalVisible(isViewVisible)
                    }
                }
            })
    }

    private fun removeScrollListener() {
        NestedScrollViewScrollListenerHelper.removeScrollListener(scrollView, scrollViewListener)
        RecyclerViewScrollListenerHelper.removeScrollListener(recyclerView)
    }

    /**
     * Acts only when visibility flips: becoming visible reports the current real page and restarts
     * turning, becoming hidden stops it. This is the path that resumes turning after task stopped
     * itself in a scroll container.
     */
    private fun reSetLocalVisible(isLocalVisibleScrolled: Boolean) {
        logd("默认是否可见 $isLocalVisibleDefault")
        logd("停止滑动后是否可见$isLocalVisibleScrolled")
        if (isLocalVisibleDefault == isLocalVisibleScrolled) return
        if (isLocalVisibleScrolled) {
            logd("由不可见到可见")
            val position = getCurrentPager()
            onCellClickListener?.onPageSelected(position)
            isLocalVisibleDefault = true
            startTurning()
        } else {
            logd("由可见到不可见")
            isLocalVisibleDefault = false
            stopTurning()
        }
    }

    /**
     * initValues must run first so the XML orientation and scroll duration reach setTransformer
     * and the scroller.
     */
    init {
        initValues(attrs)
        setTransformer()
        setPagerScrollDuration(pagerScrollDuration)
        //监听滚动，切页，初始化小圆点
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                mPageScrollPosition = position
                mPageScrollPositionOffset = positionOffset
                indicator?.onPageScrolled(
                    toRealPosition(position),
                    positionOffset
                )
            }

            // Suppresses the callback for the silent jump off a copy page, since landing on the
            // copy already reported the same real index. Example with realCount 3, sidePage 1,
            // needCount 5: auto-turn 3 to 4 notifies real 0; the idle jump 4 to 1 runs with
            // currentPage 4, where needCount - currentPage equals sidePage and position differs,
            // so nothing fires. A jump from 0 to 3 is skipped by the first clause.
            override fun onPageSelected(position: Int) {
                val shouldNotify =
                    (currentPage != (sidePage - 1) && currentPage != needCount - (sidePage - 1)) &&
                            ((position == currentPage || needCount - currentPage != sidePage))
                // Updated only after shouldNotify has read the previous value.
                currentPage = position
                if (shouldNotify) {
                    indicator?.onPageSelected(toRealPosition(position))
                    //嵌套在滚动容器中时，仅在可见时回调
                    if ((scrollView == null && recyclerView == null) || isLocalVisibleDefault) {
                        onCellClickListener?.onPageSelected(toRealPosition(position))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    SCROLL_STATE_IDLE -> {//滑动到首尾的额外页时，跳转到对应的真实页
                        if (childCount > 0) {
                            // Example with realCount 3, sidePage 1: resting on 0 (copy of real 2)
                            // jumps to 3, and resting on 4 (copy of real 0) jumps to 1; neither
                            // jump is animated, so the content looks unchanged.
                            if (currentItem == 0) {
                                setCurrentItem(realCount, false)
                            } else if (currentItem >= realCount + sidePage) {
                                setCurrentItem(currentItem - realCount, false)
                            }
                        }
                        currentPage = currentItem
                        // Auto-play resumes only if enabled and more than one page exists.
                        isAutoPlay = isCanAutoPlay && realCount > 1
                    }
                    SCROLL_STATE_DRAGGING -> {
                        if (childCount > 0) {
                            // The same wrap is done at drag start so a drag does not begin on the
                            // outermost copy; the extra childCount checks limit when the jump is
                            // made.
                            if (currentItem == 0 && childCount > realCount) {
                                setCurrentItem(realCount, false)
                            } else if (currentItem >= realCount + sidePage &&
                                currentItem - realCount < childCount
                            ) {
                                setCurrentItem(currentItem - realCount, false)
                            }
                        }
                        currentPage = currentItem
                        // Clears isAutoPlay without removing the posted task, so the next task run
                        // does nothing and does not repost; startTurning on finger up restarts the
                        // chain.
                        isAutoPlay = false
                    }
                    SCROLL_STATE_SETTLING -> {
                        isAutoPlay = isCanAutoPlay && realCount > 1
                    }
                }
            }
        })
    }

    private fun initValues(attrs: AttributeSet?) {
        attrs?.let {
            // Attributes are read by styleable index with defaults, and only when an AttributeSet
            // is given; isCanAutoPlay defaults to true from XML but stays false for pagers built
            // in code.
            val typeArray = context.obtainStyledAttributes(it, R.styleable.BannerViewPager)
            mOrientation = typeArray.getInt(3, 0)
            autoTurningTime =
                typeArray.getInteger(
                    1,
                    DEFAULT_AUTO_TIME
                )
            pagerScrollDuration =
                typeArray.getInteger(
                    5,
                    DEFAULT_PAGER_DURATION
                )
            isCanAutoPlay = typeArray.getBoolean(0, true)
            //多页中 单个宽度
            multiWidth =
                typeArray.getDimensionPixelSize(2, 0)
            //间距
            val pageMargin =
                typeArray.getDimensionPixelSize(4, 0)
            setPageMargin(pageMargin)
            typeArray.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Later attaches clear ViewPager's private first-layout flag, which ViewPager sets again
        // on each attach. Every attach registers the scroll listeners. Any failed lookup
        // is only logged.
        if (isFirstLayoutToField) {
            //非首次布局时，将ViewPager的mFirstLayout置为false
            try {
                val viewPager = ViewPager::class.java
                val declaredField = viewPager.getDeclaredField("mFirstLayout")
                declaredField.isAccessible = true
                declaredField.set(this, false)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            // Detach dropped this banner's container from the list helper; register it again.
            recyclerView?.let { setParentRecycleView(it) }
        } else {
            // The first attach only arms the flag, leaving ViewPager's own first-layout handling
            // untouched.
            isFirstLayoutToField = true
        }
        addScrollListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops turning and snaps a half-scrolled page before the scroll listeners are dropped.
        onInvisibleToUser()
        removeScrollListener()
    }

    /**
     * Records the auto-play state before stopTurning clears it. If turning was active and a scroll
     * was midway (offset not 0), stepping back one page and forward one without animation lands on
     * a whole page; currentItem 2 at offset 0.4 goes to 1, then 2, each instantly.
     */
    private fun onInvisibleToUser() {
        val wasAutoPlay = isAutoPlay
        stopTurning()
        if (!mIsFirstInvisible) {
            if (wasAutoPlay && (realCount > 0) && (mPageScrollPositionOffset != 0f)) {
                setCurrentItem(currentItem - 1, false)
                setCurrentItem(currentItem + 1, false)
            }
        }
        mIsFirstInvisible = false
    }

    /**
     * 设置列表，
     * 设置列表后会清空当前的界面，并刷新，开始轮播条目
     */
    fun setPages(items: List<Any>?) {
        setPages(items, 0)
    }

    /**
     * 设置列表，
     * 设置列表后会清空当前的界面，并刷新，开始轮播条目
     */
    fun setPages(items: List<Any>?, startPosition: Int) {
        // Null or empty input hides the view; createItem and startPager still run and then drop
        // the adapter.
        visibility = if (items == null || items.size == 0) {
            GONE
        } else {
            VISIBLE
        }
        /*创建数据，创建数据绑定器*/
        createItem(items)
        /*创建界面后，开始轮播*/
        startPager(startPosition)

        // A single item gets one explicit onPageSelected(0) here, not gated by scroll-container
        // visibility.
        if (items?.size == 1) {
            onCellClickListener?.onPageSelected(0)
        }
    }

    /**
     * 设置列表，
     * 设置列表后会清空当前的界面，并刷新，开始轮播条目
     */
    private fun createItem(items: List<Any>?) {
        // Without a holderCreator the list is treated as empty, so setHolderCreator must be called
        // before setPages.
        if (items == null || items.isEmpty() || holderCreator == null) {
            data.clear()
            realCount = 0
            needCount = 0
        } else {
            data.clear()
            realCount = items.size
            // sidePage is fixed here from needPage, so setMultiWidth must run before setPages to
            // widen the copies. Example: needPage 2 and realCount 3 give sidePage 1 and needCount
            // 5.
            sidePage = needPage / 2
            //当数据源只有 1个时 不做左右多页叠加处理
            needCount = if (realCount == 1) 1 else realCount + needPage
            data.addAll(items)
            indicator?.takeIf { it.view != null }?.let { indicatorView ->
                val parent = indicator?.view?.parent
                // The indicator view is added to this pager's parent only when it has no parent
                // yet and there is more than one page; the parent must be a ViewGroup.
                if (parent == null && realCount > 1) {
                    (this.parent as ViewGroup).addView(indicator!!.view, indicatorView.params)
                }
            }
        }
    }

    /**
     * 开始轮播，设置显示的list--data ，和开始的位置--startPosition
     */
    private fun startPager(startPosition: Int) {
        // Empty data detaches the adapter, which removes all pages.
        if (data.isEmpty()) {
            adapter?.notifyDataSetChanged()
            setAdapter(null)
            return
        }
        // A start index past the last real item returns here, after createItem already replaced
        // data, without refreshing the adapter or position.
        if (startPosition > realCount - 1) {
            return
        }
        // The first call installs BannerAdapter; later calls reuse it, and its
        // notifyDataSetChanged forces existing pages to be recreated.
        adapter?.run {
            notifyDataSetChanged()
        } ?: let {
            setAdapter(BannerAdapter())
        }
        // A single page cannot be dragged.
        setIsAllowUserScroll(realCount > 1)
        //是否初始化
        setFirstLayoutToField(false)
        //是否获取焦点
        setFocusable(true)
        // Converts the real start index to an adapter position; start 0 with sidePage 1 is
        // position 1.
        currentPage = startPosition + sidePage
        setCurrentItem(currentPage, false)
        indicator?.initIndicatorCount(realCount)
        // Starts turning only if enabled and not already running; startTurning itself also needs
        // more than one page.
        if (isCanAutoPlay && isAutoPlay.not()) {
            startTurning()
        }
        indicator?.view?.visibility = if (indicatorVisible) View.VISIBLE else View.GONE
    }

    fun setStartPosition(startPosition: Int) {
        startPager(startPosition)
    }

    /**
     * 开始轮播
     */
    fun startTurning() {
        if (isCanAutoPlay && realCount > 1) {
            if (isAutoPlay) {
                /**
                 * 只要开启了轮播，就需要移除之前的任务
                 */
                stopTurning()
            }
            // Removing any pending task first keeps one chain; without it two chains could run at
            // once.
            postDelayed(task, autoTurningTime.toLong())
            isAutoPlay = true
        }
    }

    /**
     * 停止轮播
     */
    fun stopTurning() {
        // Cancels the pending run and clears isAutoPlay so no later run reposts.
        removeCallbacks(task)
        isAutoPlay = false
    }

    /**
     * 自动轮播的任务
     */
    private val task: Runnable = object : Runnable {
        override fun run() {
            // Ends the chain without reposting when turning was cleared, there is only one page,
            // or no page views exist yet.
            if (isAutoPlay && realCount > 1 && childCount > 0) {
                if (!isViewSelfVisible(this@BannerViewPager)) {
                    // Standalone banners keep polling every autoTurningTime while hidden; banners
                    // in a scroll container stop and wait for reSetLocalVisible to restart them.
                    if (scrollView == null && recyclerView == null) {
                        //此布局不是嵌套布局 但是不可见 所以跳过 把任务放入下一个执行队列中
                        postDelayed(this, autoTurningTime.toLong())
                    } else {
                        stopTurning()
                    }
                    return
                }
                // Case realCount 3, sidePage 1: from 3 the next turn animates to 4, the copy of
                // real 0. If the idle jump back to 1 has not happened, the increment reaches 5,
                // which jumps instantly to 1 and reruns at once, so the visible step still goes to
                // 2 without a wait.
                currentPage++
                if (currentPage >= realCount + sidePage + 1) {
                    setCurrentItem(sidePage, false)
                    currentPage = sidePage
                    post(this)
                } else {
                    setCurrentItem(currentPage)
                    postDelayed(this, autoTurningTime.toLong())
                }
            }
        }
    }

    /**
     * 创建页面视图
     */
    private fun getView(position: Int): View? {
        // Templates are built from the real index and its data item; callers pass toRealPosition
        // output, so the position is within data.
        val creator = holderCreator?.createTemplate(
            context,
            position,
            data[position],
            this,
            this
        )
        // Passes the shared corner helper as it is; it stays null until setItemRoundCorner is
        // called.
        creator?.setItemRoundCorner(itemHBItemRoudHelper)

        creator?.setOnOnTemplateClickListener(object : IOnTemplateClickListener {
            override fun onTemplateInnerClick() {
                logd("onTemplateInnerClick")
            }
        })
        // instantiateItem asserts this result is non-null.
        return creator?.view
    }

    /*调整ViewPager切换的滚动速度*/
    open fun setScrollDuration(duration: Int) {
        // Replaces ViewPager's private mScroller so every page scroll uses the given duration; a
        // reflection failure is only printed and the previous scroller stays.
        try {
            val viewpager = ViewPager::class.java
            val scroller: Field = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(
                this, XBannerScroller(
                    this.context,
                    duration
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun setPagerScrollDuration(pagerScrollDuration: Int): BannerViewPager {
        this.pagerScrollDuration = pagerScrollDuration
        setScrollDuration(pagerScrollDuration)
        return this
    }

    /**
     * Reads ViewPager's private velocity tracker, active pointer and maximum velocity, then
     * computes pixels per second capped at that maximum. Any failure, including a null tracker,
     * returns 0, leaving the release decision to the offset alone.
     */
    private fun getXVelocity(): Float {
        var velocity = 0f
        try {
            val velocityTrackerField =
                ViewPager::class.java.getDeclaredField("mVelocityTracker")
            velocityTrackerField.isAccessible = true
            val velocityTracker = velocityTrackerField.get(this) as VelocityTracker
            val mActivePointerIdField =
                ViewPager::class.java.getDeclaredField("mActivePointerId")
            mActivePointerIdField.isAccessible = true
            val mMaximumVelocityField =
                ViewPager::class.java.getDeclaredField("mMaximumVelocity")
            mMaximumVelocityField.isAccessible = true
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocityField.getInt(this).toFloat())
            velocity =
                velocityTracker.getXVelocity(mActivePointerIdField.getInt(this))
        } catch (ignored: Exception) {
        }
        return velocity
    }

    private fun handleAutoPlayActionUpOrCancel() {
        val xVelocity = getXVelocity()
        //根据用户滑动的速度和位置计算切换到第几页
        var targetItem: Int
        // onPageScrolled reports the left page of the visible pair, so a position below
        // currentItem means the previous page is partly shown. Example: currentItem 2, position 1,
        // offset 0.5, velocity 0 gives target 1; at offset 0.8 it stays on 2 unless the fling
        // exceeds 400 to the right.
        if (mPageScrollPosition < currentItem) {
            //向前一页滑动：速度或偏移足够时切到前一页，否则回到当前页
            targetItem = if (xVelocity > VEL_THRESHOLD || mPageScrollPositionOffset < 0.7f && xVelocity > -VEL_THRESHOLD) {
                mPageScrollPosition
            } else {
                mPageScrollPosition + 1
            }
        } else {
            // 原地不动或向后滚动
            targetItem =
                if (mPageScrollPosition == currentItem && (xVelocity < -VEL_THRESHOLD || mPageScrollPositionOffset > 0.3f && xVelocity < VEL_THRESHOLD)) mPageScrollPosition + 1 else mPageScrollPosition
        }
        // Forward example: currentItem 2, position 2, offset 0.4, velocity 0 gives target 3;
        // offset 0.2 stays on 2; a velocity below -400 goes to 3 at any offset. The target is then
        // scrolled to smoothly.
        setBannerCurrentItemInternal(targetItem, true)
    }

    /**
     * Calls ViewPager's private setCurrentItemInternal with its always flag set, so the settle
     * runs even when the target equals the current item, then schedules a redraw. Positions above
     * data.size + 1 are ignored and reflection errors are swallowed.
     */
    fun setBannerCurrentItemInternal(position: Int, smoothScroll: Boolean) {
        if (position > data.size + 1) {
            return
        }
        try {
            val viewpager = ViewPager::class.java
            val itemMethod: Method = viewpager.getDeclaredMethod(
                "setCurrentItemInternal",
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType
            )

            itemMethod.isAccessible = true
            itemMethod.invoke(this, position, smoothScroll, true)
            ViewCompat.postInvalidateOnAnimation(this)
        } catch (ignored: Exception) {
        }
    }


    /**
     * Vertical mode uses the vertical transformer and disables overscroll effects; horizontal
     * allows them. Calling it again replaces the transformer.
     */
    private fun setTransformer() {
        /*设置滚动方向(反向滚动很复杂)*/
        val mIntOverScrollMode: Int

        if (mOrientation == VERTICAL) {
            setPageTransformer(
                VerticalPageTransformer()
            )
            mIntOverScrollMode = OVER_SCROLL_NEVER
        } else {
            setPageTransformer(
                HorizontalPageTransformer()
            )
            mIntOverScrollMode = OVER_SCROLL_ALWAYS
        }
        overScrollMode = mIntOverScrollMode
    }

    /**
     * ViewPager的数据填充器
     */
    inner class BannerAdapter : PagerAdapter() {

        /**
         * Number of getItemPosition calls still to answer POSITION_NONE after a refresh.
         */
        private var mChildCount = 0

        /**
         * Includes the copy pages, so it exceeds realCount unless there is one item.
         */
        override fun getCount(): Int {
            return needCount
        }

        /**
         * 判断美剧视图与对象是不是一对
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        /*不可少*/
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Maps the adapter position to the real item; a click reports that real index through
            // onPageSelected.
            val pos = toRealPosition(position)
            val view = getView(pos)
            view?.setOnClickListener { v -> onCellClickListener?.onPageSelected(pos) }
            container.addView(view)
            return view!!
        }

        /**
         * After notifyDataSetChanged, the next count calls return POSITION_NONE so ViewPager
         * destroys and recreates existing pages instead of keeping old views; later calls fall
         * back to the default.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (mChildCount > 0) {
                mChildCount--
                POSITION_NONE
            } else super.getItemPosition(`object`)
        }

        override fun notifyDataSetChanged() {
            mChildCount = count
            super.notifyDataSetChanged()
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }


    /**
     * Folds an adapter position to a real index with a non-negative modulo. Example realCount 3,
     * sidePage 1: positions 0 to 4 give 2, 0, 1, 2, 0. realCount 0 gives 0.
     */
    private fun toRealPosition(position: Int): Int {
        val realPosition =
            if (realCount != 0) (position - sidePage) % realCount else 0
        return if (realPosition < 0) realPosition + realCount else realPosition
    }

    /**
     * startPager sets this to realCount > 1; both touch overrides consult it.
     */
    fun setIsAllowUserScroll(allowUserScroll: Boolean) {
        mIsAllowUserScroll = allowUserScroll
    }

    /**
     * 交换x，y
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        // Scales each coordinate onto the other axis so ViewPager's horizontal drag logic tracks
        // vertical motion. Example: width 1000, height 500, touch (200, 250) becomes (500, 100),
        // and swapping again gives back (200, 250). The event is changed in place.
        val width = width.toFloat()
        val height = height.toFloat()
        ev.setLocation(ev.y / height * width, ev.x / width * height)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Nothing to drag before any page exists.
        if(currentItem == 0 && childCount == 0) return false
        // An IllegalArgumentException from ViewPager's touch handling is printed and the event
        // reported as not intercepted.
        try {
            return if (mOrientation == VERTICAL) {
                val intercepted = super.onInterceptTouchEvent(swapXY(ev))
                swapXY(ev) // return touch coordinates to original reference frame for any child views
                intercepted && mIsAllowUserScroll
            } else {
                mIsAllowUserScroll && super.onInterceptTouchEvent(ev)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!mIsAllowUserScroll) return false
        if(currentItem == 0 && childCount == 0) return false
        try {
            // UP and CANCEL never reach ViewPager's onTouchEvent; the release is settled by
            // handleAutoPlayActionUpOrCancel and the event reported unhandled.
            return if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                handleAutoPlayActionUpOrCancel()
                false
            } else {
                if (mOrientation == VERTICAL) super.onTouchEvent(swapXY(ev)) else super.onTouchEvent(
                    ev
                )
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * With an item ratio set, height follows width: a width of 1080 with setItemRatio(2, 1)
     * measures exactly 1080 by 540.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        //按宽高比计算高度
        if (dimensionRatio > 0f) {
            val size = MeasureSpec.getSize(widthMeasureSpec)
            val height = (size / dimensionRatio).toInt()
            widthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthSpec, heightSpec)
    }

    /**
     * 当View的可见状态发生变化时会触发此方法，比如当View的visibility值在visible、invisible、gone之间切换时
     * 注意：对于当前View的父容器的可见性发生变化而导致当前View跟着可见性发生变化时，是不会触发此方法的
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Turning restarts only if some part of the view is on screen; the Rect is a throwaway.
        if (visibility == VISIBLE && getLocalVisibleRect(Rect())) {
            startTurning()
        } else if (GONE == visibility || INVISIBLE == visibility) {
            onInvisibleToUser()
        }
    }

    /**
     * Screen x of a view's horizontal center, used to rank pages by distance from the pager's
     * center.
     */
    private fun getViewCenterX(v: View): Int {
        val xy = IntArray(2)
        v.getLocationOnScreen(xy)
        val x = xy[0]
        val measuredWidth = v.width
        return x + measuredWidth / 2
    }

    /**
     * Both exist only in overlap style: childIndex maps a distance to a child index, and
     * childCenterXAbs holds the sorted distances.
     */
    private var childIndex: SparseIntArray? = null
    private var childCenterXAbs: MutableList<Int>? = null
    private var overlapStyle = false

    /**
     * Turned on by setMultiWidth when the page margin is negative, so overlapping pages draw with
     * the nearest on top.
     */
    private fun setOverlapStyle(overlapStyle: Boolean) {
        this.overlapStyle = overlapStyle
        childCenterXAbs = if (overlapStyle) ArrayList() else null
        childIndex = if (overlapStyle) SparseIntArray() else null
    }

    /**
     * 自定义view的子View的绘制顺序
     * 根据子View中心点到父viewpager中心点的距离，重新决定View的绘制顺序，使中心View放在最顶层，完美支持margin负数和正数时候两侧view的显示
     */
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        return if (overlapStyle) {
            // The ranking is rebuilt at i == 0 and whenever the child count has changed, then
            // reused for the rest of the drawing pass. An equal distance gets 1 added so keys stay
            // distinct.
            if (i == 0 || childIndex!!.size() != childCount) {
                childCenterXAbs!!.clear()
                childIndex!!.clear()
                var posCenterX =
                    getViewCenterX(this)
                for (index in 0 until childCount) {
                    val view = getChildAt(index)
                    var distance =
                        Math.abs(posCenterX - getViewCenterX(view!!))
                    if (childIndex!!.indexOfKey(distance) >= 0) {
                        distance += 1
                    }
                    childCenterXAbs!!.add(distance)
                    childIndex!!.append(distance, index)
                }
                childCenterXAbs?.sort()
            }
            // Draw order runs from farthest to nearest: distances 0, 300 and 300 (stored as 301)
            // sort to 0, 300, 301; i = 0 returns the child at 301, and i = 2 returns the centered
            // child, drawn last and so on top.
            childIndex!![childCenterXAbs!![childCount - 1 - i]]
        } else {
            super.getChildDrawingOrder(childCount, i)
        }
    }

    /**
     * Adapter position of the page treated as current, kept in step with selection, dragging and
     * auto-turning; toRealPosition gives its real index.
     */
    private var currentPage: Int = 0

    /**
     * 获取当前页的下标
     */
    fun getCurrentPager(): Int {
        return max(toRealPosition(currentPage), 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only in a scroll container: 100 ms after a size change, visibility is recomputed against
        // the NestedScrollView if set, otherwise the RecyclerView, and a visible banner reports
        // its current real page. Turning is not started here.
        if (scrollView != null || recyclerView != null) {
            Handler().postDelayed({
                val scrollview = scrollView ?: recyclerView
                isLocalVisibleDefault = isViewSelfVisible(this, scrollview!!)
                if (isLocalVisibleDefault) {
                    onCellClickListener?.onPageSelected(getCurrentPager())
                }
            }, 100)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 按下时停止轮播，抬起或取消时恢复轮播
        if (isCanAutoPlay && realCount > 1) {
            // Runs before super so touches consumed by child pages still pause and resume turning;
            // ACTION_OUTSIDE also resumes.
            when (ev.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> startTurning()
                MotionEvent.ACTION_DOWN -> stopTurning()
                else -> {
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 设置多页显示 并支持 正右页面没有间隙6-8-6
     */
    open fun setMultiWidth(multiWidth: Int): BannerViewPager {
        // Stores the width, then applies it to both sides.
        this.multiWidth = multiWidth;
        return setMultiWidth(multiWidth, multiWidth)
    }

    /**
     * 设置多页显示 并支持 正右页面没有间隙6-8-6
     */
    open fun setMultiWidth(leftWidth: Int, rightWidth: Int): BannerViewPager {
        // Re-applies a nonzero margin and switches to overlap drawing when it is negative.
        if (pageMargin != 0) {
            //重新设置页间距
            setPageMargin(pageMargin)
            //设置覆盖效果 ui重叠
            setOverlapStyle(pageMargin < 0)
        }
        //判断左右左多页才能执行
        if (leftWidth > 0 && rightWidth > 0) {
            //设置外层左右margin
            val relativeParams = layoutParams as RelativeLayout.LayoutParams
            // Layout params must be RelativeLayout params or the cast above throws. Example: width
            // 60 and margin -20 give a margin of 80 on each side.
            relativeParams.leftMargin = leftWidth + abs(pageMargin)
            relativeParams.rightMargin = rightWidth + abs(pageMargin)
            //增加左右两页 加速多页加载
            offscreenPageLimit = 2
            // Each call with positive widths adds 2 copy pages; createItem later turns needPage 4
            // into sidePage 2, so realCount 3 uses 7 adapter pages.
            needPage += 2
        }
        return this
    }

    /**
     * 设置宽高比
     */
    fun setItemRatio(width: Int, height: Int): BannerViewPager {
        // Stores width / height; a height of 0 or less leaves the previous ratio unchanged.
        // setItemRatio(16, 9) gives about 1.78.
        takeIf { height > 0 }?.let {
            dimensionRatio = (1.0f * width) / height
        }
        return this
    }

    fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper) {
        itemHBItemRoudHelper = itemRoudHelper
    }

    open fun setAutoPlay(autoPlay: Boolean): BannerViewPager {
        this.isCanAutoPlay = autoPlay
        return this
    }

    open fun setAutoTurningTime(autoTurningTime: Int): BannerViewPager {
        // 0 falls back to 3000 ms; any other value is used as given.
        this.autoTurningTime = if (autoTurningTime == 0) DEFAULT_AUTO_TIME else autoTurningTime
        return this
    }

    /**
     * @param orientation VERTICAL/HORIZONTAL
     */
    open fun setOrientation(orientation: Int): BannerViewPager {
        // Only HORIZONTAL or VERTICAL pass; the transformer is rebuilt only when the value
        // changes, and any other value throws IllegalArgumentException.
        if (orientation == HORIZONTAL || orientation == VERTICAL) {
            if (orientation != this.getOrientation()) {
                setMOrientation(orientation)
                setTransformer()
            }
            return this
        }

        throw IllegalArgumentException("invalid orientation:$orientation")
    }

    /**
     * ViewPager.PageTransformer
     */
    open fun setPageTransformer(transformer: PageTransformer): BannerViewPager {
        // Passes true, so the transformer draws in reverse order.
        setPageTransformer(true, transformer)
        return this
    }

    /**
     * 设置数据绑定器
     */
    open fun setHolderCreator(holderCreator: HolderCreator): BannerViewPager {
        assignHolderCreator(holderCreator)
        return this
    }

    fun assignHolderCreator(holderCreator: HolderCreator) {
        this.holderCreator = holderCreator
    }

    open fun getOrientation(): Int {
        return mOrientation
    }

    /**
     * BannerViewPager支持自定义scrollView滑动动画，如果想禁止这个；带两个参数的重载方法，第一个设置为false即可
     *
     * @param reverseDrawingOrder true:从后往前绘制（即后绘制的在上面）
     * false: 从前往后绘制（即前绘制的在上面）
     * @param transformer         ViewPager.PageTransformer
     */
    override fun setPageTransformer(
        reverseDrawingOrder: Boolean,
        transformer: PageTransformer?
    ) {
        // Vertical mode goes through ViewPager's own setter.
        if (mOrientation == VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer)
            return
        }
        //横向时通过反射设置，逻辑与ViewPager中现有代码一致
        val hasTransformer = transformer != null
        try {
            val transformerField: Field =
                ViewPager::class.java.getDeclaredField("mPageTransformer")
            transformerField.isAccessible = true
            val sourceHasTransformer =
                transformerField[this] != null
            // Repopulates only when a transformer is added or removed, not when one replaces
            // another.
            val needsPopulate = hasTransformer != sourceHasTransformer
            transformerField[this] = transformer
            val transformerMethod: Method = ViewPager::class.java.getDeclaredMethod(
                "setChildrenDrawingOrderEnabledCompat",
                Boolean::class.javaPrimitiveType
            )
            transformerMethod.isAccessible = true
            transformerMethod.invoke(this, hasTransformer)
            val drawOrderField: Field =
                ViewPager::class.java.getDeclaredField("mDrawingOrder")
            drawOrderField.isAccessible = true
            if (hasTransformer) {
                // Draw-order values as ViewPager stores them: 2 for reverse, 1 for forward, 0 with
                // no transformer. Any reflection error is swallowed, leaving the earlier state.
                drawOrderField.setInt(this, if (reverseDrawingOrder) 2 else 1)
            } else {
                drawOrderField.setInt(this, 0)
            }
            if (needsPopulate) {
                val needsPopulateMethod: Method =
                    ViewPager::class.java.getDeclaredMethod("populate")
                needsPopulateMethod.isAccessible = true
                needsPopulateMethod.invoke(this)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * 固定滚动时长的Scroller
     */
    class XBannerScroller : Scroller {

        private var mDuration = DEFAULT_PAGER_DURATION

        constructor(context: Context, duration: Int) : super(context) {
            mDuration = duration
        }

        /**
         * Both overloads ignore the requested duration and use mDuration, so short and long
         * scrolls take the same time.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(
            startX: Int,
            startY: Int,
            dx: Int,
            dy: Int,
            duration: Int
        ) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

    /**
     * Positions delivered here are real item indices, never adapter positions.
     */
    interface OnBannerPageChangeListener : OnCellClickListener {
        /**
         * Page切换时的回调
         */
        fun onPageSelected(position: Int)
    }


    /**
     * 设置指示器
     */
    open fun setIndicator(indicator: Indicator?): BannerViewPager {
        this.indicator = indicator
        return this
    }

    /**
     * Read only by startPager, so it takes effect on the next setPages.
     */
    fun setIndicatorVisible(visible: Boolean) {
        indicatorVisible = visible
    }


    private var scrollView: NestedScrollView? = null // 竖向滑动的容器
    /**
     * 设置嵌套视图的
     */
    fun setParentScrollView(scrollView: NestedScrollView) {
        // Registers the container with the helper; the listener itself is added on attach.
        this.scrollView = scrollView
        NestedScrollViewScrollListenerHelper.setNestedScrollView(scrollView)
    }

    /**
     * 横向滑动的容器
     */
    fun setParentRecycleView(recyclerView: RecyclerView) {
        // This pager's direct parent must be a BaseAdView when called, or the cast throws.
        // onAttachedToWindow calls this again on reattach.
        this.recyclerView = recyclerView
        RecyclerViewScrollListenerHelper.setRecyclerView(
            recyclerView,
            this@BannerViewPager.parent as BaseAdView
        )
    }

    override fun processAllDetele() {
        // Reports load failure code 1 to the container if it is one of the two known types; any
        // other container, or none, is left alone.
        when (val parent = parentContainer) {
            is HBContainerAdView -> {
                parent.loadFail(1, "数据已清空")
            }
            is HBBannerAdView -> {
                parent.loadFail(1, "数据已清空")
            }
        }
    }

    /**
     * 从当前展示的page页 删除对应的 bean数据
     * 1.从原数据中查找并删除
     * 2.重新setPages刷新页面
     */

    override fun removeAdCardItem(creativeBean: HBAdCreativeBean?) {
        // Falls back to processAllDetele when the list became empty.
        val removeSuccess = removeAdCardItemByCreativeBean(creativeBean)
        if (!removeSuccess) {
            processAllDetele()
        }
    }

    /**
     * Works on a copy and rebuilds through setPages. With three items, removing index 1 restarts
     * at index 1, the item that followed, and removing index 2 restarts at 0. A bean not in the
     * list changes nothing and returns true; removing the only item hides the banner and returns
     * false.
     */
    private fun removeAdCardItemByCreativeBean(creativeBean: HBAdCreativeBean?): Boolean {
        if (data.isEmpty()) {
            setPages(ArrayList<Any>())
            return false
        }
        val mClone: MutableList<Any> = ArrayList<Any>(data)
        try {
            val index = mClone.indexOf(creativeBean as Any)
            if (index >= 0) {
                mClone.removeAt(index)
                if (index < realCount - 1) {
                    setPages(mClone, index)
                } else {
                    //如果当前展示的是最后一个 超限 解决逻辑就是 设为0
                    setPages(mClone, 0)
                }
            }
        } catch (e: Throwable) {
            //出现数组越界
            e.printStackTrace()
        }
        return mClone.isNotEmpty()
    }


    /**
     * 删除当前页
     */
    public fun removeCurrentPage(): Boolean {
        // A single page is cleared at once and false returned, without processAllDetele.
        if (realCount == 1) {
            setPages(ArrayList<Any>())
            return false
        }
        // Removal runs later on the main dispatcher, so true is returned before the list changes;
        // the index comes from currentItem folded to a real index.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val mClone: MutableList<Any> = ArrayList<Any>(data)
                val targetIndex = toRealPosition(currentItem)
                mClone.removeAt(targetIndex)
                if (targetIndex < realCount - 1) {
                    setPages(mClone, targetIndex)
                } else {
                    //如果当前展示的是最后一个 超限 解决逻辑就是 设为0
                    setPages(mClone, 0)
                }
            } catch (e: Throwable) {
                //出现数组越界
                e.printStackTrace()
            }

        }
        return true
    }

    /**
     * Ignores the bean and removes whatever page is current.
     */
    override fun removeItem(creativeBean: HBAdCreativeBean?): Boolean {
        return removeCurrentPage()
    }

    /**
     * Restarts turning when the feedback popup closes; feedbackBtnClick below pauses it.
     */
    override fun feedbackPopDismiss() {
        startTurning()
    }

    override fun feedbackBtnClick() {
        stopTurning()
    }

}
