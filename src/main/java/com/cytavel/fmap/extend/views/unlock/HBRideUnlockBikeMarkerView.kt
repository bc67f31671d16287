/*
 * Builds the bike marker shown when confirming an unlock, registered through AutoService under
 * "confirm_unlock_bike_marker_res". Both getInfoWindowView and getMarkView go through getView. It
 * inflates one layout and picks one of four styles from paramsJson: no bubble, a text bubble, a
 * warning bubble, or a warning bubble with a bottom image and no bike icon. getMarkView returns
 * nothing, so its view reaches the caller through the listener, sometimes only after a Glide load
 * of the bike icon. getInfoWindowView passes no listener and returns the view at once, possibly
 * before the icon is set.
 */
package com.cytavel.fmap.extend.views.unlock

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRideUnlockBikeMarkerView: HBIInfoWindowView {

    private fun getResources(): Resources {
        return getResources()
    }

    override fun getResId(): String {
        return "confirm_unlock_bike_marker_res"
    }

    override fun getInfoWindowView(context: Context, paramsJson: Map<String, Any?>?, actionCallback: HBFMapActionListener): View {
        return getView(context, paramsJson, null)
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener
    ) {
        // The view reaches the caller only through the listener. When paramsJson is null, it is
        // delivered with the layout defaults.
        getView(context, paramsJson, listener)
    }

    /**
     * Returns the inflated view synchronously. When a listener is given, it is called with that
     * same view: at once when paramsJson is null or no icon load is needed, otherwise from a Glide
     * callback or the catch block.
     */
    private fun getView(context: Context, paramsJson: Map<String, Any?>?, listener: HBFMapViewListener?): View {
        val view = View.inflate(context, R.layout.hb_ride_unlock_bike_marker_view, null)
        val tvPopText: TextView = view.findViewById(R.id.tv_pop_text)

        val llt_pop_text: LinearLayout = view.findViewById(R.id.llt_pop_text)
        val llt_warning_pop: LinearLayout = view.findViewById(R.id.llt_warning_pop)
        val llt_warning_pop_bottom: ImageView = view.findViewById(R.id.llt_warning_pop_bottom)
        val tv_warning_title: TextView = view.findViewById(R.id.tv_warning_title)
        val tv_warning_msg: TextView = view.findViewById(R.id.tv_warning_msg)

        val iv_bike_icon: ImageView = view.findViewById(R.id.iv_bike_icon)
        // The icon starts out visible for every style, and only style "4" hides it.
        iv_bike_icon.visibility = View.VISIBLE

        // All five keys must hold Strings: each non-null cast throws if its key is missing or
        // null, and the exception leaves getView before any listener call.
        paramsJson?.let { params ->
            val styleType = params["styleType"] as String
            val popText = params["popText"] as String
            val warningTitle = params["warningTitle"] as String
            val warningMsg = params["warningMsg"] as String
            val bikeIcon = params["bikeIcon"] as String

            // Style "1" hides all three bubble parts, so only the bike icon shows.
            if (styleType == "1") {
                llt_pop_text.visibility = View.GONE
                llt_warning_pop.visibility = View.GONE
                llt_warning_pop_bottom.visibility = View.GONE
            } else if (styleType == "2" && !TextUtils.isEmpty(popText)) {
                llt_pop_text.visibility = View.VISIBLE
                llt_warning_pop.visibility = View.GONE
                llt_warning_pop_bottom.visibility = View.GONE
                tvPopText.text = popText
            } else if (styleType == "3") {
                llt_pop_text.visibility = View.GONE
                llt_warning_pop.visibility = View.VISIBLE
                llt_warning_pop_bottom.visibility = View.GONE
                tv_warning_title.text = warningTitle
                tv_warning_msg.text = warningMsg
            } else if (styleType == "4") {
                iv_bike_icon.visibility = View.GONE
                llt_pop_text.visibility = View.GONE
                llt_warning_pop.visibility = View.VISIBLE
                llt_warning_pop_bottom.visibility = View.VISIBLE
                tv_warning_title.text = warningTitle
                tv_warning_msg.text = warningMsg
            }

            // The view is handed to the listener only after the bike icon has loaded or failed
            if (styleType != "4" && !TextUtils.isEmpty(bikeIcon)) {
                iv_bike_icon?.let { imageView ->
                    try {
                        // The view is delivered either from onLoadFailed, after setting the
                        // bundled fallback icon, or from onResourceReady with the loaded bitmap;
                        // these may run after getView has already returned.
                        val target = Glide.with(context)
                            .asBitmap()
                            .load(bikeIcon)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    imageView.setImageResource(R.drawable.hb_riding_bike_icon)
                                    listener?.getViewCallback(view)
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    glideAnimation: Transition<in Bitmap>?
                                ) {
                                    imageView.setImageBitmap(resource)
                                    listener?.getViewCallback(view)
                                }
                            })
                    } catch (e: Exception) {
                        // If starting the load throws, the view is still delivered, with the icon
                        // left as the layout sets it.
                        listener?.getViewCallback(view)
                        Unit
                    }
                }
            } else {
                // No icon URL, or style "4": nothing is pending, so the view is delivered right
                // away.
                if (listener != null) {
                    listener.getViewCallback(view)
                }
            }
        }
        if (paramsJson == null) {
            listener?.getViewCallback(view)
        }
        return view
    }
}
