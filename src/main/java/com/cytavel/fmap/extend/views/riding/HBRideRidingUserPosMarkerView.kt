/*
 * Builds the rider's position marker for the map, with an optional bike icon and an optional
 * pop-up bubble. The bubble's colours, background and tips icon are chosen from a styleType string
 * in paramsJson. Like the parking view, the class is registered as an HBIInfoWindowView service,
 * and both entry points share getView; the marker path passes the result to getViewCallback. Every
 * choice is made once, while the view is built, so a new call is needed to show a different style.
 */
package com.cytavel.fmap.extend.views.riding

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRideRidingUserPosMarkerView : HBIInfoWindowView {
    private val resources: Resources
        get() = resources

    /**
     * Identifier this service reports for itself; it differs from the parking view's key.
     */
    override fun getResId(): String = "riding_user_pos_res"

    override fun getInfoWindowView(context: Context, paramsJson: Map<String, Any>?, actionCallback: HBFMapActionListener): View =
            getView(context, paramsJson)

    override fun getMarkView(context: Context, paramsJson: Map<String, Any>?, listener: HBFMapViewListener, actionCallback: HBFMapActionListener?) {
        listener.getViewCallback(getView(context, paramsJson))
    }

    /**
     * When paramsJson is null, no view is shown or hidden, and the layout's defaults decide what
     * appears.
     */
    private fun getView(context: Context, paramsJson: Map<String, Any>?): View {
        val view = View.inflate(context, R.layout.hb_ride_riding_marker_view, null)
        val shadowLayout = view.findViewById<LinearLayout>(R.id.shadowLayout)
        val llPopText = view.findViewById<LinearLayout>(R.id.ll_pop_text)
        val llTextView = view.findViewById<TextView>(R.id.tv_pop_text)
        val llTipsIcon = view.findViewById<ImageView>(R.id.iv_tips_icon)
        val llBikeIcon = view.findViewById<ImageView>(R.id.iv_bike_icon)
        if (paramsJson != null) {
            // styleType and isShowBikeIcon arrive as strings, so they are compared against text
            // such as "0" and "true". The bike icon is hidden for any value other than exactly
            // "true", including null.
            val styleType = paramsJson["styleType"] as String
            val popText = paramsJson["popText"] as String?
            val bicycleShow = paramsJson["isShowBikeIcon"] as String?

            if (bicycleShow == "true") {
                llBikeIcon.visibility = View.VISIBLE
            } else {
                llBikeIcon.visibility = View.GONE
            }

            // styleType "0" hides the shadow and the bubble completely. Any other value makes the
            // bubble, its text and its tips icon visible, even one the when below does not match.
            if (styleType == "0") {
                shadowLayout.visibility = View.GONE
                llPopText.visibility = View.GONE
            } else {
                shadowLayout.visibility = View.VISIBLE
                llPopText.visibility = View.VISIBLE
                llTextView.visibility = View.VISIBLE
                llTipsIcon.visibility = View.VISIBLE

                // popText may be null, which leaves the text empty; the chosen style is still
                // applied, except for style "2".
                llTextView.text = popText

                // Example: styleType "4" with isShowBikeIcon "false" hides the bike icon and shows
                // green text on the white bubble with the in-park icon. An unmatched value such as
                // "9" shows the bubble with the layout's default colours and icon.
                when (styleType) {
                    "1" -> {
                        // 橙色气泡白色文字带感叹号图标
                        llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                        llPopText.setBackgroundResource(R.drawable.hb_ride_map_orange_16_pop_bg)
                        llTipsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hb_circle_warning_icon_white))
                    }
                    "2" -> {
                        // 白色气泡黑色文字，带感叹号图标
                        if (!TextUtils.isEmpty(popText)) {
                            llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_111111))
                            llPopText.setBackgroundResource(R.drawable.hb_ride_map_white_16_pop_bg)
                            llTipsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hb_circle_warning_icon))
                        }
                    }
                    "3" -> {
                        // 白色气泡黑色文字，有图标
                        llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_111111))
                        llPopText.setBackgroundResource(R.drawable.hb_ride_map_white_16_pop_bg)
                        llTipsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hb_riding_pop_out_park_icon))
                    }
                    "4" -> {
                        // 白色气泡绿字，有图标
                        llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_07c160))
                        llPopText.setBackgroundResource(R.drawable.hb_ride_map_white_16_pop_bg)
                        llTipsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hb_riding_pop_in_park_icon))
                    }
                    "5", "6" -> {
                        // 白色气泡绿字，没图标
                        llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_07c160))
                        llPopText.setBackgroundResource(R.drawable.hb_ride_map_white_16_pop_bg)
                        // Styles "5", "6" and "7" hide the tips icon that was made visible above,
                        // so the bubble shows its text only.
                        llTipsIcon.visibility = View.GONE
                    }
                    "7" -> {
                        // 白色气泡黑字，没图标
                        llTextView.setTextColor(ContextCompat.getColor(context, R.color.color_111111))
                        llPopText.setBackgroundResource(R.drawable.hb_ride_map_white_16_pop_bg)
                        llTipsIcon.visibility = View.GONE
                    }
                    else -> {
                        // 其他样式不做处理
                    }
                }
            }
        }

        return view
    }


}
