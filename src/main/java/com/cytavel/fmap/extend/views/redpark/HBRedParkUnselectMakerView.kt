/*
 * Builds the unselected red parking marker from a parameter map. The "type" entry picks which of
 * the two icons, limit and recommend, are shown, and "text" fills the title. getView inflates a
 * new view on each call, and both getInfoWindowView and getMarkView use it. @AutoService lists the
 * class as an HBIInfoWindowView service under the red park unselect id.
 */
package com.cytavel.fmap.extend.views.redpark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.auto.service.AutoService
import com.cytavel.fmap.extend.views.HBResIdConst
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRedParkUnselectMakerView : HBIInfoWindowView {
    override fun getResId(): String {
        return HBResIdConst.RED_PARK_UNSELECT_MARKER_RES
    }

    private fun getView(context: Context, paramsJson: Map<String, Any?>?): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.hb_red_park_unselect_marker_view, null)
        val limitIcon = view.findViewById<ImageView>(R.id.iv_limit_icon)
        val desTitle = view.findViewById<TextView>(R.id.tv_red_park_title)
        val recommendIcon = view.findViewById<ImageView>(R.id.iv_recommend_icon)
        paramsJson?.let {
            // Both entries are cast to non-null String, so each must be present. A null paramsJson
            // leaves the icons at their layout defaults and the title unset.
            val type = paramsJson["type"] as String
            val text = paramsJson["text"] as String
            // The types act like two flags. "0" shows neither icon, "1" shows the limit icon, "2"
            // shows the recommend icon, and any other value, for example "3", shows both.
            when (type) {
                "0" -> {
                    limitIcon.visibility = View.GONE
                    recommendIcon.visibility = View.GONE
                }
                "1" -> {
                    limitIcon.visibility = View.VISIBLE
                    recommendIcon.visibility = View.GONE
                }
                "2" -> {
                    limitIcon.visibility = View.GONE
                    recommendIcon.visibility = View.VISIBLE
                }
                else -> {
                    limitIcon.visibility = View.VISIBLE
                    recommendIcon.visibility = View.VISIBLE
                }
            }
            desTitle?.text = text
        }
        return view
    }

    override fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        actionCallback: HBFMapActionListener
    ): View {
        return getView(context, paramsJson)
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener
    ) {
        listener.getViewCallback(getView(context, paramsJson))
    }
}
