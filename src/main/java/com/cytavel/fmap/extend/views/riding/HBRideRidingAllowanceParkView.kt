/*
 * Builds the map pop-up for a parking spot, showing a title text and a parking image loaded from a
 * URL. The class is registered as an HBIInfoWindowView service under the key that getResId
 * returns. Both entry points build the same view through getView. The info-window path returns the
 * view directly, while the marker path hands it to the listener's getViewCallback.
 */
package com.cytavel.fmap.extend.views.riding

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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
class HBRideRidingAllowanceParkView : HBIInfoWindowView {
    private val resources: Resources
        get() = resources

    /**
     * Identifier this service reports for itself; the user-position view reports a different
     * string, so the two registered views stay distinct.
     */
    override fun getResId(): String = "riding_subsidy_pos_res"

    override fun getInfoWindowView(context: Context, paramsJson: Map<String, Any>?, actionCallback: HBFMapActionListener): View =
            getView(context, paramsJson)


    override fun getMarkView(context: Context, paramsJson: Map<String, Any>?, listener: HBFMapViewListener, actionCallback: HBFMapActionListener?) {
        listener.getViewCallback(getView(context, paramsJson))
    }

    /**
     * Returns the inflated view at once. When paramsJson is null, nothing is shown or filled in,
     * so the layout's own visibility and content stay as they are.
     */
    private fun getView(context: Context, paramsJson: Map<String, Any>?): View {
        val view = View.inflate(context, R.layout.hb_ride_riding_allowance_park_view, null)
        val lltPopText = view.findViewById<LinearLayout>(R.id.llt_pop_text)
        val llTextView = view.findViewById<TextView>(R.id.tv_pop_text)
        val llParkIcon = view.findViewById<ImageView>(R.id.iv_park_icon)
        if (paramsJson != null) {
            // Both values are cast as nullable strings, so a missing key gives a null title or
            // skips the image load rather than failing here.
            val title = paramsJson["title"] as String?
            val parkImgUrl = paramsJson["parkImgUrl"] as String?
            lltPopText.visibility = View.VISIBLE
            llTextView.visibility = View.VISIBLE
            llParkIcon.visibility = View.VISIBLE
            llTextView.text = title
            // Glide loads the bitmap asynchronously, so the icon is set after this method has
            // already returned. If the load fails, the bundled default park image is shown
            // instead. Without a URL the icon is still made visible but keeps whatever the layout
            // defines.
            if (parkImgUrl != null) {
                if (llParkIcon != null) {
                    try {
                        Glide.with(context).asBitmap().load(parkImgUrl).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                                llParkIcon.setImageBitmap(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                llParkIcon.setImageResource(R.drawable.hb_park_default_image)
                            }
                        })
                    } catch (e: Exception) {
                    }
                }
            }
        }

        return view
    }

}
