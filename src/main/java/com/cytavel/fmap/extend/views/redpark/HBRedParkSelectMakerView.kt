/*
 * Builds the selected-state red parking card from a parameter map with "type", "title" and
 * "content" entries. The type chooses the card background, whether the title shows, and the
 * colors. getView inflates and fills a new view on each call. getInfoWindowView and getMarkView
 * both use it, so the same card serves as info window and marker. @AutoService lists the class as
 * an HBIInfoWindowView service under the red park select id.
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
class HBRedParkSelectMakerView : HBIInfoWindowView {
    override fun getResId(): String {
        return HBResIdConst.RED_PARK_SELECT_MARKER_RES
    }
    private fun getView(context: Context, paramsJson: Map<String, Any?>?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.hb_red_park_select_marker_view, null)
        val cardInfo = view.findViewById<View>(R.id.llt_red_pop)
        val pointImg = view.findViewById<ImageView>(R.id.iv_red_park_bottom)
        val desTitle = view.findViewById<TextView>(R.id.tv_red_park_title)
        val desContent = view.findViewById<TextView>(R.id.tv_red_park_content)
        paramsJson?.let {
            // All three values are cast to non-null String, so a missing or non-string entry
            // throws. A null paramsJson returns the layout unfilled.
            val type = paramsJson["type"] as String
            val title = paramsJson["title"] as String
            val content = paramsJson["content"] as String
            // Type "0" hides the title. Type "1" shows it on the second background. Any other
            // value, such as "2", shows the title with a gray background, a gray bottom pointer
            // and the color_879099 content color.
            when (type) {
                "1" -> {
                    desTitle.visibility = View.VISIBLE
                    desTitle?.text = title
                    cardInfo.setBackgroundResource(R.drawable.ride_red_park_select_bg_two)
                }
                "0" -> { // 无标题
                    desTitle.visibility = View.GONE
                    cardInfo.setBackgroundResource(R.drawable.ride_red_park_select_bg)
                }
                else -> {
                    desTitle.visibility = View.VISIBLE
                    desTitle?.text = title
                    desContent?.setTextColor(ContextCompat.getColor(context, R.color.color_879099))
                    cardInfo.setBackgroundResource(R.drawable.ride_red_park_select_bg_gray)
                    pointImg.setImageResource(R.drawable.hb_red_park_gray_bottom)
                }
            }
            // The content text is set for every type, including "0", where it is the only text
            // shown.
            desContent?.text = content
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
