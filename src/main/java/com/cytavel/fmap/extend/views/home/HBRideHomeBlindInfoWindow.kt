/*
 * Builds the popup shown over the home map. getInfoWindowView inflates a layout and fills it from
 * a parameter map: a navigation row with distance and time text, and an optional image that Glide
 * loads. Taps on the navigation icon or on the image are sent to the caller as a map whose
 * "clickName" key names the tapped element. getMarkView supplies no marker view. getResId ties the
 * class to the home blind info window id, and @AutoService lists it as an HBIInfoWindowView
 * service for ServiceLoader.
 */
package com.cytavel.fmap.extend.views.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.auto.service.AutoService
import com.cytavel.fmap.extend.views.HBResIdConst
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRideHomeBlindInfoWindow : HBIInfoWindowView {

    /**
     * 自定义view显示
     */
    override fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        actionCallback: HBFMapActionListener
    ): View {
        val view = View.inflate(context, R.layout.hb_ride_home_map_pop_view, null)
        val shadowLayout = view.findViewById<LinearLayout>(R.id.shadowLayout)
        val rideBlindMapNav = view.findViewById<LinearLayout>(R.id.ride_blind_map_nav)
        val tvDistance = view.findViewById<TextView>(R.id.ride_blind_map_nav_distance)
        val tvMin = view.findViewById<TextView>(R.id.ride_blind_map_nav_min)
        val rideBlindMapNavIcon = view.findViewById<LinearLayout>(R.id.ride_blind_map_nav_icon)
        val rideBlindMarketImg = view.findViewById<ImageView>(R.id.ride_blind_map_market_img)
        // When paramsJson is null, the inflated layout is returned with its default visibility and
        // no click handlers.
        paramsJson?.let {
            val distanceText = paramsJson["distanceText"] as String?
            val minText = paramsJson["minText"] as String?
            val imgUrl = paramsJson["imgUrl"] as String?
            if (distanceText != null && minText != null) {
                shadowLayout.visibility = View.VISIBLE
                rideBlindMapNav.visibility = View.VISIBLE
                tvDistance?.text = distanceText
                tvMin?.text = minText
                // The click listener is set on the icon view, not on the whole navigation row.
                rideBlindMapNavIcon.setOnClickListener {
                    val map = mutableMapOf<String, Any>()
                    map["clickName"] = "map_navigation_click_key"
                    actionCallback.onActionCallback(map)
                }
            } else {
                shadowLayout.visibility = View.GONE
                rideBlindMapNav.visibility = View.GONE
            }
            // A null imgUrl hides the image. Any non-null string, even an empty one, makes the
            // image visible and is handed to Glide.
            if (imgUrl == null) {
                rideBlindMarketImg.visibility = View.GONE
            } else {
                rideBlindMarketImg.visibility = View.VISIBLE
                rideBlindMarketImg?.let {
                    Glide.with(context)
                        .load(imgUrl)
                        .into(rideBlindMarketImg)
                }
                rideBlindMarketImg.setOnClickListener {
                    val map = mutableMapOf<String, Any>()
                    map["clickName"] = "map_blind_skip_click_key"
                    actionCallback.onActionCallback(map)
                }
            }
        }
        return view
    }

    override fun getResId(): String {
        return HBResIdConst.HOME_MAP_BLIND_INFO_WINDOW_RES
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener
    ) {
        // This popup has no marker form, so the listener receives null.
        listener.getViewCallback(null)
    }
}
