/*
 * Lays out one image per url in a row, the images sharing the width equally, and reports a tap on
 * any image to a single listener as that image's index.
 */
package com.cytavel.userbundle.business.redpacket.sourceview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

/** The red packet page's resource slot: one image per url, a tap reports the image's index. */
class RedPacketSourceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: OnPagerClickListener? = null

    fun initBanner(imgUrls: List<String>) {
        // Clears the earlier images, so calling initBanner again replaces the row instead of
        // adding to it.
        removeAllViews()
        imgUrls.forEachIndexed { index, url ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            // The listener is read when the tap happens, so it may be set before or after
            // initBanner.
            image.setOnClickListener { listener?.onPagerClick(index) }
            addView(image, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            Glide.with(context).load(url).into(image)
        }
    }

    fun setOnPagerClickListener(listener: OnPagerClickListener) {
        this.listener = listener
    }

    interface OnPagerClickListener {
        fun onPagerClick(index: Int)
    }
}
