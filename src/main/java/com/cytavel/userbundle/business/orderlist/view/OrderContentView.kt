/*
 * Fills a vertical list with one inflated row per non-empty order content item. Each row shows an
 * optional icon loaded through Glide and an optional description. setItems clears and rebuilds
 * every row on each call, so it can be called again whenever the data changes.
 */
package com.cytavel.userbundle.business.orderlist.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.userbundle.business.orderlist.model.OrderContentItem

class OrderContentView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }

    /**
     * An empty url logs and returns without loading, so the view keeps whatever image it had; the
     * default -1 means no placeholder or error image is set.
     */
    private fun ImageView.setUrl(url: String, placeHolderResId: Int = -1) {
        if (url.isEmpty()) {
            Logger.log("ImageViewExtensions", "The image url is null.")
            return
        }
        Glide.with(context).load(url).also {
            if (placeHolderResId != -1) {
                it.placeholder(placeHolderResId).error(placeHolderResId)
            }
        }.into(this)
    }

    fun setItems(contentItems: List<OrderContentItem>?) {
        // Rows are cleared before the null check, so a null or empty list leaves the view with no
        // rows at all.
        removeAllViews()
        if (contentItems == null || contentItems.isEmpty()) {
            return
        }
        contentItems.forEach {
            if (!it.isEmpty()) {
                // Inflating with attachToRoot false keeps the row's own layout params; addView
                // then attaches it.
                val contentItemView = LayoutInflater.from(context)
                        .inflate(R.layout.user_item_order_content_area, this, false)
                addView(contentItemView)

                val ivLabel = contentItemView.findViewById<View>(R.id.ivLabel) as ImageView
                val tvDescribe = contentItemView.findViewById<View>(R.id.tvDescribe) as TextView
                // An empty icon hides the icon view instead of leaving a blank slot in the row.
                if (it.icon.isNotEmpty()) {
                    ivLabel.show()
                    ivLabel.setUrl(it.icon)
                } else {
                    ivLabel.hide()
                }
                if (it.text.isNotEmpty()) {
                    show()
                    tvDescribe.text = it.text
                } else {
                    tvDescribe.hide()
                }
            }
        }
    }
}
