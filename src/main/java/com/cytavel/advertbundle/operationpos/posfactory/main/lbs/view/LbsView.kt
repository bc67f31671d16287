/*
 * Hosts the inflated LBS layout and forwards a tap anywhere on the view to a listener supplied by
 * the owner. The nested click listener passes the LbsView itself, not the tapped view. That
 * listener is lateinit, so it must be set before the first tap.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.lbs.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cytavel.advertbundle.utils.imageloader.ImageLoaderUtils
import com.cytavel.majia.R

class LbsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var lbsViewClickListener: LbsViewClickListener

    init {
        LayoutInflater.from(context).inflate(R.layout.ad_view_lbs, this)
        setOnClickListener(LbsViewOnClickListener(this))
    }

    fun setLbsInfo(icon: String?) {
        if (!icon.isNullOrEmpty()) {
            // A null or empty icon leaves whatever image is already shown.
            ImageLoaderUtils.loadUrl(context, icon, findViewById<ImageView>(R.id.lbsImgView))
        }
    }

    fun setLbsViewClickListener(lbsViewClickListener: LbsViewClickListener) {
        this.lbsViewClickListener = lbsViewClickListener
    }

    interface LbsViewClickListener {
        fun lbsOnClickListener(v: View?)
    }

    private class LbsViewOnClickListener(private val target: LbsView) : OnClickListener {
        override fun onClick(v: View?) {
            target.lbsViewClickListener.lbsOnClickListener(target)
        }
    }

}
