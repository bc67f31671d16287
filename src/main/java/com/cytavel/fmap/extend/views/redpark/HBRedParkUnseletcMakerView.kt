/*
 * Builds the map marker view for an unselected red virtual parking point from a layout, setting
 * its title and two icons from a params map. getInfoWindowView and getMarkView each inflate a
 * fresh view through getView: the first returns it, and the second passes it to the listener
 * callback. getResId returns a fixed id string for this marker.
 */
package com.cytavel.fmap.extend.views.redpark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

/**
 * 红色虚拟停车点未被选中的标志位布局
 */
class HBRedParkUnseletcMakerView : HBIInfoWindowView {


    private fun getView(
        context: Context,
        paramsJson: Map<String, Any>?
    ): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.hb_red_park_unselect_marker_view, null)
        val ivLimitIcon = view.findViewById<ImageView>(R.id.iv_limit_icon)
        // Looked up as nullable, so a layout without this id skips the title instead of failing.
        val tvRedParkTitle = view.findViewById<TextView?>(R.id.tv_red_park_title)
        val ivRecommendIcon = view.findViewById<ImageView>(R.id.iv_recommend_icon)
        paramsJson?.let {
            // With null params the view keeps its layout defaults; otherwise type and text must
            // both be present as Strings, or the casts throw.
            val type = paramsJson["type"] as String
            val text = paramsJson["text"] as String
            // Type "0" hides both icons, "1" shows only the limit icon and "2" shows only the
            // recommend icon; any other value, such as "3", shows both.
            when (type) {
                "0" -> {
                    ivLimitIcon.visibility = View.GONE
                    ivRecommendIcon.visibility = View.GONE
                }
                "1" -> {
                    ivLimitIcon.visibility = View.VISIBLE
                    ivRecommendIcon.visibility = View.GONE
                }
                "2" -> {
                    ivLimitIcon.visibility = View.GONE
                    ivRecommendIcon.visibility = View.VISIBLE
                }
                else -> {
                    ivLimitIcon.visibility = View.VISIBLE
                    ivRecommendIcon.visibility = View.VISIBLE
                }
            }
            tvRedParkTitle?.text = text
        }
        return view
    }

    override fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String, Any>?,
        actionCallback: HBFMapActionListener
    ): View {
        return getView(context, paramsJson)
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener?
    ) {
        listener.getViewCallback(getView(context, paramsJson))
    }

    override fun getResId(): String = "red_park_unselect_marker_res"

}
