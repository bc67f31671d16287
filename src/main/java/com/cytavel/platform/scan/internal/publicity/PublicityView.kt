/*
 * Wraps a container ad view inflated from a layout, showing it only after an ad loads and hiding
 * it when loading fails. The constructor inflates the layout, looks up the ad view, applies the
 * close-button clip settings and then starts loading, so the clip settings are in place before the
 * first load. onDestroy hides the view and drops the reference, after which the listener's
 * null-safe calls do nothing.
 */
package com.cytavel.platform.scan.internal.publicity

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil

class PublicityView : FrameLayout {

    /**
     * Nullable so onDestroy can release it; every use goes through a safe call.
     */
    private var adView: HBContainerAdView? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.scan_publicity_view, this, true)
        adView = findViewById(R.id.scanTopADView)
        applyClipConfig()
        setUpAdListener()
    }

    private fun setUpAdListener() {
        adView?.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
            override fun onAdLoaded() {
                adView?.visibility = View.VISIBLE
            }

            override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {

            }

            override fun onAdFailedToLoad(errorCode: Int, errorMsg: String?) {
                adView?.visibility = View.GONE
            }
        })?.loadAd()
    }

    private fun applyClipConfig() {
        // Converted once so the close button is a 14 dp square on any screen density.
        val dp_14 = DeviceUtil.dp2px(context, 14f)
        val clipConfig = HBContainerAdView.ClipConfig().apply {
            //广告关闭的位置
            gravity = Gravity.END
            //关闭按钮的图片
            closeResource = R.drawable.scan_publicity_close
            width = dp_14
            height = dp_14
            //广告上下的margin
            mainShaftMargin = 0
            //广告左右的margin
            sideShaftMargin = DeviceUtil.dp2px(context, 10f)
            //是否居中
            sideCenter = false
        }
        adView?.clipConfig = clipConfig
    }

    fun onDestroy() {
        adView?.visibility = View.GONE
        adView = null
    }
}
