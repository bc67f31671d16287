/*
 * Shows a top banner in one of two exclusive modes: a single picture, or a title row with an
 * optional left icon and a right button. setTopBannerInfo picks the mode, and each mode hides the
 * other layout before showing its own, so a later call switches modes cleanly. Taps go to the
 * optional TopBannerViewClickListener, and nothing is sent while it is unset.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.cytavel.advertbundle.utils.imageloader.ImageLoaderUtils
import com.cytavel.majia.R

import kotlinx.android.synthetic.main.ad_view_main_top_banner.view.*

class TopBannerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(
    context, attributeSet, defStyleAttr) {

    var topBannerViewClickListener: TopBannerViewClickListener? = null

    // Becomes false after the first picture is shown, so the slide-in animation plays only once
    // per view even if setTopBannerInfo is called again.
    private var isShowAnim: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.ad_view_main_top_banner, this)
    }


    private fun setImageLayout(url: String) {
        //显示隐藏
        textAndImgLayout.visibility = View.GONE
        //显示布局
        ImageLoaderUtils.loadUrlWithPlaceholder(context, url, 16, imageView)
        imageLayout.visibility = View.VISIBLE
        if (isShowAnim) {
            imageLayout.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.ad_top_banner_in
            ))
            isShowAnim = !isShowAnim
        }
        imageLayout.setOnClickListener {
            topBannerViewClickListener?.onTopBannerClick()
        }
    }

    /**
     * 显示图文view
     */
    private fun setTextAndImgLayout(title: String, leftImgUrl: String?, canClose: Boolean, iconResId: Int) {
        imageLayout.visibility = View.GONE
        // A null left URL leaves topLeftImg as it was, while iconResId, which defaults to -1 from
        // setTopBannerInfo, is handed to the loader unchanged.
        leftImgUrl?.let {
            ImageLoaderUtils.loadUrl(context, it, topLeftImg, iconResId)
        }
        topText.text = title
        // The right button acts as close or more: with canClose it reports onCancel, and otherwise
        // it acts like a tap on the banner.
        topImgBtn.setImageResource(if (canClose) R.drawable.ad_icon_top_cancel else R.drawable.icon_more)
        topImgBtn.setOnClickListener {
            if (canClose) {
                topBannerViewClickListener?.onCancel()
            } else {
                topBannerViewClickListener?.onTopBannerClick()
            }
        }
        textAndImgLayout.visibility = View.VISIBLE
        textAndImgLayout.setOnClickListener {
            topBannerViewClickListener?.onTopBannerClick()
        }
    }


    fun setTopBannerInfo(title: String?, imgUrl: String?, leftImgUrl: String?, canClose: Boolean, iconResId: Int = -1) {
        // A null or empty title shows nothing even when imgUrl is set, and a non-null imgUrl wins
        // over text mode, so title "A" with imgUrl "u" shows only the picture.
        if (!TextUtils.isEmpty(title)) {
            if (imgUrl != null) {
                setImageLayout(imgUrl)
            } else {
                setTextAndImgLayout(title!!, leftImgUrl, canClose, iconResId)
            }
        }
    }

    interface TopBannerViewClickListener {

        fun onTopBannerClick()

        fun onCancel()
    }
}
