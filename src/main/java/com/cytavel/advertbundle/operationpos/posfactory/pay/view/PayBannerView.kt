/*
 * Shows a payment banner made of an inflated message row and an image that forwards debounced
 * clicks to clickListener. The owner sets content through setBannerInfo and may assign
 * clickListener before or after it, since the listener is read only when a click happens.
 */
package com.cytavel.advertbundle.operationpos.posfactory.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.advertbundle.utils.imageloader.ImageLoaderUtils
import com.cytavel.advertbundle.view.AdvertImageView
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.majia.R

class PayBannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    var clickListener: PayBannerOnClickListener? = null

    init {
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.ad_view_pay_banner,this)
    }

    fun setBannerInfo(text: String?, url: String?){
        findViewById<RelativeLayout>(R.id.adPayMessageLayout).visibility = View.VISIBLE
        // A null text leaves whatever message was shown before.
        text?.also { findViewById<TextView>(R.id.adPayMessageView).text = it }
        // The click handler is attached only when there is an image URL, so a banner without one
        // has no click.
        url?.let {
            ImageLoaderUtils.loadUrlWithPlaceholder(context, it, R.drawable.ad_bike_bottom_banner_main_default,
                findViewById<AdvertImageView>(R.id.adPayBannerView))
            findViewById<AdvertImageView>(R.id.adPayBannerView).setOnClickListener(object: NoDoubleClickListener(){
                override fun onNoDoubleClick(view: View) {
                    clickListener?.onClick(view)
                }
            })
        }
    }

    interface PayBannerOnClickListener {
        fun onClick(view: View)
    }
}
