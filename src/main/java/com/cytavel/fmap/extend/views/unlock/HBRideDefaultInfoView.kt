/*
 * Provides the default info window, found through AutoService under
 * "ride_map_default_info_window". It inflates a layout and fills its text view from the "text"
 * entry of paramsJson, while getMarkView supplies no marker and answers the listener with null.
 */
package com.cytavel.fmap.extend.views.unlock

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

/**
 * @comment 默认infowindow
 */
@AutoService(HBIInfoWindowView::class)
class HBRideDefaultInfoView : HBIInfoWindowView {
    override fun getResId(): String {
        return "ride_map_default_info_window"
    }

    override fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        actionCallback: HBFMapActionListener
    ): View? {
        val view = View.inflate(context, R.layout.hb_ride_map_default_info_view, null)
        val textContainer = view.findViewById<LinearLayout>(R.id.iwRootView)
        val textView = view.findViewById<TextView>(R.id.tv_show_info)
        // With a null paramsJson the view is returned as inflated, keeping the visibility its
        // layout declares; otherwise a missing or null "text" hides the whole container rather
        // than showing an empty bubble.
        paramsJson?.let {
            val text = it["text"] as String?
            if (text != null) {
                textContainer.visibility = View.VISIBLE
                textView?.let {
                    it.text = text
                }
            } else {
                textContainer.visibility = View.GONE
            }
        }
        return view
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener
    ) {
        listener.getViewCallback(null)
    }
}
