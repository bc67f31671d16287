/*
 * Builds the red parking area marker from a parameter map. It picks a background drawable and text
 * colors from the "type", "park_area" and "title" values. getView does all the work, and
 * getInfoWindowView and getMarkView each get a freshly inflated view from it, so the info window
 * and the marker look the same. getResId links the class to the red park marker id, and
 * @AutoService lists it as an HBIInfoWindowView service.
 */
package com.cytavel.fmap.extend.views.redpark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.auto.service.AutoService
import com.cytavel.fmap.extend.views.HBResIdConst
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRedParkMarkerView : HBIInfoWindowView {
    override fun getResId(): String {
        return HBResIdConst.RED_PARK_MARKER_RES
    }

    private fun getView(context: Context, paramsJson: Map<String, Any?>?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.hb_red_park_marker_view, null)
        val bgImg = view.findViewById<ImageView>(R.id.red_park_bg_img)
        val contentRedLayout = view.findViewById<View>(R.id.red_park_content_r)
        val contentWhiteText = view.findViewById<TextView>(R.id.red_park_content_w)
        val titleText = view.findViewById<TextView>(R.id.red_park_title)
        val msgText = view.findViewById<TextView>(R.id.red_park_msg)
        paramsJson?.let {
            // type, title and msg are cast to non-null String, so each must be present as a String
            // or the cast throws. park_area may be missing.
            val type = paramsJson["type"] as String
            val title = paramsJson["title"] as String
            val msg = paramsJson["msg"] as String
            val parkArea = paramsJson["park_area"] as String?
            val isRecommendType = type == "1"
            // Branches are checked in order, so type "1" or "2" wins over park_area. With type "3"
            // and park_area "lvl3", the lvl3 branch runs. With type "1" and park_area "lvl3", the
            // recommend background is used and the text colors stay at their layout defaults.
            when {
                isRecommendType -> {
                    bgImg?.setImageDrawable(context.resources.getDrawable(R.drawable.hb_red_park_recommend))
                }
                type == "2" -> {
                    bgImg?.setImageDrawable(context.resources.getDrawable(R.drawable.hb_red_park_click))
                }
                // When the title contains the character 起, the long variant of this level's
                // background is chosen. Otherwise the short one is used.
                parkArea == "lvl2" -> {
                    bgImg?.setImageDrawable(
                        context.resources.getDrawable(
                            if (title.contains("起")) {
                                R.drawable.hb_red_park_thr_long
                            } else {
                                R.drawable.hb_red_park_thr
                            }
                        )
                    )
                }
                // This is the only branch that switches the title and message text to white.
                parkArea == "lvl3" -> {
                    msgText.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                    bgImg?.setImageDrawable(
                        context.resources.getDrawable(
                            if (title.contains("起")) {
                                R.drawable.hb_red_park_two_long
                            } else {
                                R.drawable.hb_red_park_two
                            }
                        )
                    )
                }
                else -> {
                    bgImg?.setImageDrawable(
                        context.resources.getDrawable(
                            if (title.contains("起")) {
                                R.drawable.hb_red_park_long
                            } else {
                                R.drawable.hb_red_park
                            }
                        )
                    )
                }
            }
            // Type "2" hides the red content block and shows the white text instead. Both carry
            // the same title.
            contentRedLayout?.visibility = if (type == "2") View.GONE else View.VISIBLE
            contentWhiteText?.visibility = if (type == "2") View.VISIBLE else View.GONE
            titleText?.text = title
            contentWhiteText?.text = title
            // An empty msg hides the message line rather than leaving a blank row.
            msgText?.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
            msgText?.text = msg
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
