/*
 * Shows one cached splash ad creative full-screen and runs its display countdown.
 * loadAdFormTactics hands the request to the view model, whose pretreatmentData narrows the source
 * bean to one creative picked by HBAdSplashManager. The LiveData observer in init then builds a
 * picture or video template for that creative, adds it to the empty view and starts the countdown.
 * Countdown state lives in the shared CountDownTimerUtil plus the currentTime field, which onPause
 * fills with the remaining time and onResume resumes from. The view's failure paths go through
 * onExceptionListener, which also tells the registered OnAdSplashEventListener.
 */
package com.cytavel.ads.widget.splash

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.work.Data
import com.cytavel.ads.R
import com.cytavel.ads.annotation.BindViewModel
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.OnAdEventListener
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.HBDownloadManager
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.ads.seeting.Setting
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.CountDownTimerUtil
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.splash.worker.HBAdSplashManager
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import java.io.File
import java.util.HashMap

/**
 * 开屏广告页面
 */
class HBSplashAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAdView(context, attrs, defStyleAttr) {

    /**
     * Receives load, tick, dismiss and failure callbacks; it stays null until
     * setOnAdEventListener, and every call site uses ?. so nothing is sent before then.
     */
    private var adSplashEventListener: OnAdSplashEventListener? = null

    /**
     * It is read in init, so it must already be assigned when this subclass's initializer runs; a
     * null emission from adsSourcesBean is reported as error 8.
     */
    @BindViewModel
    internal lateinit var viewModel: HBSplashAdViewModel

    /**
     * Picture and video templates share this listener; for video it is driven from the
     * VideoListener (onPrepared to success, onError to fail). Success passes the creative id to
     * saveTip and reports exposure before onAdLoaded; failure stops the countdown before reporting
     * error code 5.
     */
    private val imageLoadListener = object : ImageLoadListener {
        override fun success() {
            HBAdSplashManager.saveTip(creativeId)
            onAdExposed(true)
            adSplashEventListener?.onAdLoaded()
        }

        override fun fail(errorMsg: String) {
            removeTimer()
            onExceptionListener(5, errorMsg)
        }
    }

    /**
     * Set only when the built template is a video, so onResume, onPause and onDestroy drive
     * playback just for video creatives.
     */
    private var hbAdVideo: HBAdVideoTemplate? = null

    /**
     * Kept from the observer so the success callback can pass it to saveTip.
     */
    private var creativeId: String?= null

    /** The creative being shown (AdvertPage reports it with the skip). */
    val creativeBean: HBAdCreativeBean? get() = getAdSourcesBean()?.creative?.firstOrNull()

    /** Time left (ms) at the last tick of the countdown. */
    var countDown: Long = 0L
        private set


    init {
        viewModel.adsSourcesBean.observe(lifecycleOwner, {
            if (it == null) {
                onExceptionListener(8, "本地缓存缓存文件不存在!")
                return@observe
            }
            adSourcesBean = it
            //加载第一个
            val creative: HBAdCreativeBean? = it.creative?.run {
                // Only the first creative is used; pretreatmentData has already replaced the list
                // with the single selected creative.
                if(isEmpty())  null else get(0)
            }

            if (creative == null) {
                onExceptionListener(6, "本地缓存广告未到展示时间!")
                return@observe
            }
            //广告id
            creativeId = creative.id

            //加载广告
            val hbAdBaseTemplate =
                splashViewHolderCreator.createTemplateWithListener(
                    context,
                    0,
                    creative,
                    imageLoadListener
                )


            val adTemplateView = hbAdBaseTemplate?.view
            if (adTemplateView == null) {
                onExceptionListener(3, "模版不匹配!")
                return@observe
            }

            if (adTemplateView is HBAdVideoTemplate) {
                hbAdVideo = adTemplateView
            }

            // Video completion ends the splash the same way as the countdown's onFinish: the timer
            // is cleared and onAdDismissed fires.
            hbAdVideo?.setVideoListener(object : HBAdVideoTemplate.VideoListener {
                override fun onPrepared() {
                    imageLoadListener.success()
                }

                override fun onCompletion() {
                    removeTimer()
                    adSplashEventListener?.onAdDismissed()
                }

                override fun onError(errorMsg: String) {
                    imageLoadListener.fail(errorMsg)
                }
            })
            setOnClickListener(object : OnLazyClickListener {
                override fun onLazyClick(view: View) {
                    // A creative without a link ignores clicks, so the countdown keeps running and
                    // no click is reported. Otherwise the timer is cancelled before the click is
                    // reported, so onFinish cannot dismiss the ad during the click.
                    if (creative.link.isNullOrBlank()) {
                        return
                    }
                    removeTimer()
                    onAdClicked(view)
                }
            })

            // The template is added only into an empty view; a second emission after an ad was
            // added is rejected as error 9 instead of stacking another ad.
            if (childCount == 0) {
                addView(adTemplateView, FrameLayout.LayoutParams(-1, -1))

                // Durations are milliseconds with 5000 as fallback: a video uses videoDuration,
                // anything else uses showTimeLimit. Example: showTimeLimit null gives 5000, 0 or
                // negative becomes 5000 on the next line, and 3000 stays 3000.
                val timeLimit =
                    if (creative.templateId == "temp_video") {
                        creative.ext?.videoDuration ?: DEFAULT_TIME_LIMIT
                    } else {
                        creative.ext?.showTimeLimit ?: DEFAULT_TIME_LIMIT
                    }.toLong()
                currentTime = if (timeLimit <= 0) DEFAULT_TIME_LIMIT.toLong() else timeLimit
                startTimer(currentTime)
                if (creative.advertiser != "hello") {
                    //图片左上角显示广告
                    showAdvertLogo()
                }
            } else {
                onExceptionListener(9, "重复加载!")
                return@observe
            }
        })
    }

    /**
     * 设置TAG
     */
    override fun setAdUnitIdTag(adUnitId: String?) {
        setTag(adUnitId)
    }

    /**
     * This view is passed as the last argument; the result arrives later through adsSourcesBean,
     * observed in init.
     */
    override fun loadAdFormTactics(tactics: Tactics, any: Any?) {
        viewModel.loadAd(
            adUnitId,
            any,
            tactics,
            this
        )
    }

    override fun onResume() {
        // Resumes from the time saved by onPause. A currentTime of 0 (never started, finished or
        // cleared) means no restart, and the isRunning check avoids restarting a timer that is
        // already running.
        if (currentTime > 0 && !CountDownTimerUtil.isRunning) {
            startTimer(currentTime)
        }
        hbAdVideo?.start()
        super.onResume()
    }

    /**
     * Remaining countdown in ms: the full limit when the ad is shown, the time left after a pause,
     * and 0 after removeTimer.
     */
    private var currentTime: Long = 0L
    override fun onPause() {
        // stopCountDown returns the remaining time, which onResume continues from.
        currentTime = CountDownTimerUtil.stopCountDown()
        hbAdVideo?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        removeTimer()
        hbAdVideo?.destroy()
        super.onDestroy()
    }

    override fun onExceptionListener(
        errorCode: Int,
        message: String,
        extra: HashMap<String, String>?
    ) {
        // The splash listener gets the same code and message before the base class handles the
        // error; extra is not passed to it.
        adSplashEventListener?.onAdFailedToLoad(errorCode, message)
        super.onExceptionListener(errorCode, message, extra)
    }

    /**
     * Zeroing currentTime as well as cancelling keeps onResume from restarting the countdown.
     */
    fun removeTimer() {
        CountDownTimerUtil.cancel()
        currentTime = 0L
    }

    /**
     * The same object is also registered as the click listener, since OnAdSplashEventListener
     * implements AdClickListener; returning this allows chaining.
     */
    fun setOnAdEventListener(splashAdListener: OnAdSplashEventListener?): HBSplashAdView {
        this.adSplashEventListener = splashAdListener
        setOnAdClickListener(splashAdListener)
        return this
    }

    private fun showAdvertLogo () {
        val tvAdvertLogo = AppCompatTextView(context)
        tvAdvertLogo.text = "广告"
        tvAdvertLogo.gravity = Gravity.CENTER
        tvAdvertLogo.setTextColor(Color.WHITE)
        // Text size is the radius_12 dimension in pixels and the margins are radius_16, putting
        // the label at the top-start corner above the template added earlier.
        tvAdvertLogo.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvAdvertLogo.resources.getDimension(R.dimen.radius_12))
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT)
        val marginDp = context.resources.getDimensionPixelSize(R.dimen.radius_16)
        lp.setMargins(marginDp,marginDp,marginDp,marginDp)
        lp.gravity = Gravity.TOP or Gravity.START
        addView(tvAdvertLogo, lp)
    }

    private fun startTimer(currentTime: Long) {
        // CountDownTimerUtil is used as a single shared object, so one countdown runs at a time;
        // the guard skips zero or negative times and a timer already running.
        if (currentTime > 0 && !CountDownTimerUtil.isRunning) {
            CountDownTimerUtil.startToCountDown(
                currentTime,
                1000,
                object : CountDownTimerUtil.OnCountDownTimerListener {
                    // Called about every 1000 ms with the time left, which is stored in countDown
                    // and passed to onAdTick.
                    override fun onNext(curTime: Long) {
                        countDown = curTime
                        adSplashEventListener?.onAdTick(curTime)
                    }

                    override fun onFinish() {
                        removeTimer()
                        adSplashEventListener?.onAdDismissed()
                    }
                })
        }
    }

    /**
     * Maps template classes to picture and video types; lazy, so it is built on the first template
     * request from the observer.
     */
    private val splashTemplateManager by lazy {
        HBAdTemplateManager(
            true,
            HBSplashView::class.java to TemplateType.TEMP_PICTURE,
            HBAdVideoTemplate::class.java to TemplateType.TEMP_VIDEO
        )
    }

    private val splashViewHolderCreator by lazy { TemplateHolderCreator(splashTemplateManager) }


    /**
     * Every callback has an empty default, so callers override only what they need; onAdDismissed
     * fires when the countdown finishes or a video completes.
     */
    open class OnAdSplashEventListener : OnAdEventListener(), AdClickListener {
        open fun onAdDismissed() {}

        open fun onAdTick(time: Long) {}

        @Deprecated("", replaceWith = ReplaceWith("onAdClicked(view,position, creative)"))
        override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {

        }

        override fun onAdClicked(view: View, position: Int, creative: HBAdCreativeBean) {

        }
    }

    class HBSplashAdViewModel : HBAdViewModel() {

        /**
         * Runs before the bean reaches adsSourcesBean. It fails with code 5 when Setting.PATH is
         * null or File.listFiles returns null for it, which happens when it is not a directory or
         * cannot be read. Otherwise it lets HBAdSplashManager pick one creative and replaces the
         * creative list with just that one.
         */
        override suspend fun pretreatmentData(
            adSourcesBean: HBAdSourcesBean,
            success: (HBAdSourcesBean) -> Unit,
            error: ((Int, String) -> Unit)?
        ) {
            val path = Setting.PATH ?: run {
                error?.invoke(5, "本地文件路径为空")
                return
            }
            val listFile = File(path).listFiles()
            if (listFile == null) {
                error?.invoke(5, "本地文件为空")
                return
            }

            HBAdSplashManager.selectCreative(adSourcesBean, {
                adSourcesBean.creative = arrayListOf(it)
                success.invoke(adSourcesBean)
            }, { code, message ->
                error?.invoke(code, message)
            })
        }
    }

    companion object {

        /**
         * Answers only from HBAdSplashManager's cache for this ad unit id; it does not load
         * anything.
         */
        fun hasAdvert(adUnitId: String): Boolean {
            return HBAdSplashManager.hasCacheFromAdUnitId(adUnitId)
        }

        //启动后台加载广告数据的work
        fun startWorker(adUnitId: String) {
            // The id is put under the key "adUnitId" in the worker's input Data, so the worker
            // must read that same key.
            HBDownloadManager.startWorker(Data.Builder().apply {
                putString("adUnitId", adUnitId)
            }.build(), HBSplashLoadDataWorker::class.java)
        }

        //默认展示5s
        private const val DEFAULT_TIME_LIMIT = 5000
    }
}
