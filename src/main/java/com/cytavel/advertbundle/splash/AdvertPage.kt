/*
 * Shows a splash advert as an overlay inside a host activity and tells that activity when the
 * advert is over. loadAdvert inflates the advert layout into the given ViewGroup, wires up the
 * skip button and the call-to-action button, and registers a listener on the HBSplashAdView before
 * starting it with loadCacheAd. Skip, load failure, dismissal, a click (after a delay) and
 * strategy 101 all end in releaseAdViews, which destroys the view and calls the activity's
 * AdvertFinishCallBack. The singleton shares two weak references between these paths, and
 * startWorker and hasAdvert work on the same fixed ad unit.
 */
package com.cytavel.advertbundle.splash

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieDrawable
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.ads.ext.click
import com.cytavel.ads.ext.imageCallback
import com.cytavel.ads.ext.logd
import com.cytavel.ads.ext.visible
import com.cytavel.ads.utils.SpannableStringUtil
import com.cytavel.magiccube.widget.SafeLottieAnimationView
import com.cytavel.ads.widget.splash.HBSplashAdView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.majia.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * 开屏广告页面
 **/
object AdvertPage {

    /**
     * Weak so the singleton does not keep the view alive after its screen is gone; once cleared,
     * every call made through it is skipped.
     */
    private var splashViewRef: WeakReference<HBSplashAdView>? = null
    /**
     * The same unit is passed to startWorker, hasAdvert and the view's adUnitId.
     */
    private const val adUnitId = "d17fd3f0f39d403ca2cada1b8b625a07"
    /**
     * Points at the activity passed to loadAdvert, cast to AdvertFinishCallBack.
     */
    private var finishCallBackRef: WeakReference<AdvertFinishCallBack>? = null

    /**
     * 解析rgba颜色
     */
    private fun parseRgbaColor(rgba: String?): Int {
        var colorStr = ""
        rgba?.let {
            // Strips spaces and the rgba wrapper, e.g. "rgba(255, 128, 0, 0.5)" becomes
            // "255,128,0,0.5".
            val rgbaString = rgba.replace(" ", "")
                .replace("rgba(", "")
                .replace(")", "")
            try {
                // Fewer than four parts or non-numeric parts throw here or below; the catch then
                // leaves colorStr as it was.
                val split = rgbaString.split(",")
                var colorValue = "#"
                // Alpha comes first because Android colors are #AARRGGBB: 0.5 * 255 = 127.5,
                // truncated to 127, which is "7f".
                colorValue += Integer.toHexString((split[3].toFloat() * 255).toInt())
                    .let { hex ->
                        if (hex.length < 2) {
                            "0$hex"
                        } else {
                            hex
                        }
                    }
                // Channels below 16 get a leading zero so each takes two digits, e.g. 10 gives
                // "0a".
                colorValue += Integer.toHexString(split[0].toInt())
                    .let { hex ->
                        if (hex.length < 2) {
                            "0$hex"
                        } else {
                            hex
                        }
                    }
                colorValue += Integer.toHexString(split[1].toInt())
                    .let { hex ->
                        if (hex.length < 2) {
                            "0$hex"
                        } else {
                            hex
                        }
                    }
                // For the example above this completes "#7fff8000": ff for red, 80 for green, 00
                // for blue.
                colorValue += Integer.toHexString(split[2].toInt())
                    .let { hex ->
                        if (hex.length < 2) {
                            "0$hex"
                        } else {
                            hex
                        }
                    }
                colorStr = colorValue
            } catch (e: Exception) {
                // 格式不合法时使用下面的默认白色
            }
        }
        // Whatever parseColor rejects falls back to opaque white.
        return try {
            Color.parseColor(colorStr)
        } catch (e: Exception) {
            Color.parseColor("#FFFFFFFF")
        }
    }

    /**
     * send to worker to load a  splash ad
     * */
    @JvmStatic
    fun startWorker() {
        // Asks HBSplashAdView to fetch an advert for this unit ahead of loadAdvert.
        HBSplashAdView.startWorker(adUnitId)
    }

    /**
     * Reports whether HBSplashAdView holds an advert for the same unit that loadAdvert displays.
     */
    @JvmStatic
    fun hasAdvert(): Boolean {
        return HBSplashAdView.hasAdvert(adUnitId)
    }

    /**
     * 释放广告相关的View
     */
    private fun releaseAdViews() {
        // Either reference may already be cleared, and then that step is skipped; several paths
        // call this, so it can run more than once per advert.
        splashViewRef?.get()?.onDestroy()
        finishCallBackRef?.get()?.onAdvertFinish()
    }

    /**
     * 加载广告
     */
    fun loadAdvert(
        activity: AppCompatActivity,
        viewGroup: ViewGroup
    ) {
        try {
            // Set before the strategy check so the early return still notifies the activity; a
            // failed cast is rethrown at the end with a clearer message.
            finishCallBackRef = WeakReference(activity as AdvertFinishCallBack)
            // The exposure event is only tracked when a scheme URL is set.
            if (!HBMobileAds.schemeUrl.isBlank()) {
                HiUBT.getInstance().track(
                    ExposeEvent(
                        "market",
                        "component_default_page",
                        "market_splash",
                        "market_splash",
                        1
                    ).also {
                        it.putBusinessInfo("schema_url", HBMobileAds.schemeUrl)
                    }
                )
            }
            // With strategy 101 nothing is inflated and the activity is notified at once.
            if (HBMobileAds.strategy == 101) {
                releaseAdViews()
                return
            }
            val ad_fragment_splash_advert =
                LayoutInflater.from(activity).inflate(R.layout.ad_fragment_splash_advert, null)
            // An empty listener makes the overlay clickable, so taps on it do not reach the views
            // underneath.
            ad_fragment_splash_advert.setOnClickListener { }
            viewGroup.addView(ad_fragment_splash_advert)

            val splashView = WeakReference(ad_fragment_splash_advert.findViewById<HBSplashAdView>(R.id.splashView))
            splashViewRef=splashView
            // Strong local captured by the listeners below, so they keep the view reachable while
            // they exist.
            val realSplashView = splashViewRef?.get()
            val skipTv = ad_fragment_splash_advert.findViewById<TextView>(R.id.tvSkip)
            // Releases first, then tracks; when the view has no creativeBean, nothing is tracked.
            skipTv.click {
                releaseAdViews()
                val creativeBean = realSplashView!!.creativeBean ?: return@click
                HiUBT.getInstance().track(
                    ClickButtonEvent(
                        "market",
                        creativeBean.tracker?.pageId ?: "app_home_new",
                        "abMaster_screenOpening_skip"
                    ).also {
                    // Read after onDestroy has run; "0" when the weak reference is already
                    // cleared.
                    it.putBusinessInfo("countdown", splashViewRef?.get()?.countDown?.toString() ?: "0")
                    it.putBusinessInfo("module_id", creativeBean.tracker?.moduleId)
                    it.putBusinessInfo("elem_id", creativeBean.tracker?.elem_id)
                    it.putBusinessInfo("create_id", creativeBean.tracker?.create_id)
                    it.putBusinessInfo("material_id", creativeBean.tracker?.material_id)
                    it.putBusinessInfo("ai_sentence", creativeBean.tracker?.ai_sentence)
                    it.putBusinessInfo("task_name", creativeBean.tracker?.task_name)
                    it.putBusinessInfo("task_id", creativeBean.tracker?.task_id)
                    it.putBusinessInfo("child_task_name", creativeBean.tracker?.child_task_name)
                    it.putBusinessInfo("child_task_id", creativeBean.tracker?.child_task_id)
                }
                )
            }
            // The unit and listener are set before loadCacheAd at the end, so no event can arrive
            // without the listener.
            realSplashView?.adUnitId = adUnitId
            realSplashView?.setOnAdEventListener(object : HBSplashAdView.OnAdSplashEventListener() {
                override fun onAdLoaded() {
                    HBMobileAds.hasShownMutual = true
                    logd("开屏广告加载成功！！")
                    skipTv.visible()
                    // Without a creative or openScreenConfig only the skip button is shown and the
                    // action button keeps its layout defaults.
                    val creativeBean = realSplashView?.creativeBean ?: return
                    val config = creativeBean.ext?.openScreenConfig ?: return
                    val btnFl = ad_fragment_splash_advert.findViewById<FrameLayout>(R.id.btnFl)
                    val btnContentLl = ad_fragment_splash_advert.findViewById<LinearLayout>(R.id.btnContentLl)
                    val btnContentTv = ad_fragment_splash_advert.findViewById<TextView>(R.id.btnContentTv)
                    val backLottieView = ad_fragment_splash_advert.findViewById<SafeLottieAnimationView>(R.id.backLottieView)
                    val backIv = ad_fragment_splash_advert.findViewById<ImageView>(R.id.backIv)
                    val arrowIv = ad_fragment_splash_advert.findViewById<ImageView>(R.id.arrowIv)
                    btnContentTv.includeFontPadding = false
                    config.buttonText?.let {
                        btnContentTv.text = it
                    }
                    config.buttonImageUrl?.let {
                        // In both branches, with configType 1 the text row is made visible only
                        // once the background has loaded; other configTypes leave its visibility
                        // unchanged.
                        if (config.buttonImageType == 2) {//lottie
                            backLottieView.visibility = View.VISIBLE
                            backLottieView.setAnimationFromUrl(config.buttonImageUrl)
                            backLottieView.repeatCount = LottieDrawable.INFINITE
                            backLottieView.playAnimation()
                            backLottieView.addLottieOnCompositionLoadedListener {
                                if (config.configType == 1) {
                                    btnContentLl.post {
                                        btnContentLl.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else {
                            backIv.visibility = View.VISIBLE
                            // Only the second imageCallback reveals the text row; the first does
                            // nothing.
                            ImageLoaderManager.loadImageWithCallbacks(
                                ImageRequestStrategy.fromUrl(config.buttonImageUrl),
                                backIv,
                                imageCallback {},
                                imageCallback {
                                    if (config.configType == 1) {
                                        btnContentLl.post {
                                            btnContentLl.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            )
                        }
                    }
                    btnFl.setOnClickListener(object : OnLazyClickListener {
                        override fun onLazyClick(view: View) {
                            // A creative without a link ignores taps on the button.
                            if (creativeBean.link.isNullOrBlank()) return
                            // The countdown timer is removed before the click is reported to the
                            // view.
                            splashViewRef!!.get()?.removeTimer()
                            splashViewRef!!.get()?.onAdClicked(view)
                        }
                    })
                    // The same tint colors the text and the arrow, e.g. "rgba(0,0,0,1)" gives
                    // opaque black for both.
                    config.buttonTintColor?.let {
                        btnContentTv.setTextColor(parseRgbaColor(it))
                        arrowIv.setColorFilter(parseRgbaColor(it), PorterDuff.Mode.SRC_IN)
                    }
                }

                override fun onAdFailedToLoad(
                    errorCode: Int,
                    message: String?
                ) {

                    logd("errorCode:$errorCode---message:$message")
                    // A failed load removes the overlay and notifies the activity, the same way
                    // skip and dismissal do.
                    releaseAdViews()
                }

                override fun onAdClicked(
                    view: View,
                    index: Int,
                    creative: HBAdCreativeBean
                ) {
                    // Release is deferred by 500 ms after a click instead of happening at once.
                    view.postDelayed({ releaseAdViews() }, 500)
                    logd("开屏广告被点击！！")
                }

                override fun onAdDismissed() {
                    releaseAdViews()
                    logd("开屏广告倒计时结束！！")
                }

                override fun onAdTick(millisUntilFinished: Long) {
                    // The label is rebuilt on every tick: the skip text, a space, then the seconds
                    // left.
                    val builder = SpannableStringUtil.getBuilder(activity.getString(R.string.ad_skip) + " ") .create()
                    // Rounds to the nearest second: 2400 ms gives "2" and 2500 ms gives "3".
                    val countTs = (millisUntilFinished / 1000f).roundToInt().toString()
                    val ss = SpannableString(countTs)
                    // Start is ss.length - countTs.length, which is 0, so the span colors the
                    // whole number; size -1 leaves the text size unchanged.
                    ss.setSpan(
                        TextAppearanceSpan(
                            null,
                            Typeface.NORMAL,
                            -1,
                            ColorStateList.valueOf(Color.parseColor("#FF0088FF")),
                            null
                        ),
                        ss.length - countTs.length,
                        ss.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.append(ss)
                    // Posted, so the text is set from the view's message queue rather than
                    // directly in the callback.
                    skipTv.post {
                        skipTv.text = builder
                    }
                    logd("开屏广告倒计时----$millisUntilFinished")
                }
            })
            // Called last, after the unit and every listener are in place.
            realSplashView?.loadCacheAd()
        } catch (e: ClassCastException) {
            // Only ClassCastException is caught, so a cast failure anywhere in the block gets this
            // message, and every other exception propagates unchanged.
            throw ClassCastException("$activity must implement AdvertFinishCallBack")
        }
    }
}
