/*
 * A vertical LinearLayout filled from its layout resource, showing the trip share card. One
 * setData call fills it with four images loaded by key and five texts.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R

/**
 * The trip share card: the trip's icon and track picture, the user's head, the card title and
 * text, start and end places, the unit line and the QR code.
 */
class TravelOrderShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        // The layout is inflated with this view as its parent, so the card's child views are found
        // by findViewById on this view.
        LayoutInflater.from(context).inflate(R.layout.user_travel_view_order_share, this)
    }

    fun setData(
        shareIcon: String?,
        headUrl: String?,
        cardTitle: String?,
        copywriting: String?,
        start: String?,
        end: String?,
        trackUrl: String?,
        qrCode: String?,
        unit: String?
    ) {
        // Each image is loaded by its key through ImageLoaderManager.
        ImageLoaderManager.loadImageByKey(shareIcon, findViewById<ImageView>(R.id.ivShareIcon))
        ImageLoaderManager.loadImageByKey(headUrl, findViewById<ImageView>(R.id.ivHead))
        ImageLoaderManager.loadImageByKey(trackUrl, findViewById<ImageView>(R.id.ivTrack))
        ImageLoaderManager.loadImageByKey(qrCode, findViewById<ImageView>(R.id.ivQrCode))
        // Views are looked up on every call, so setData can be called again to refill the card. A
        // null text clears its TextView.
        findViewById<TextView>(R.id.tvCardTitle).text = cardTitle
        findViewById<TextView>(R.id.tvCopywriting).text = copywriting
        findViewById<TextView>(R.id.tvStart).text = start
        findViewById<TextView>(R.id.tvEnd).text = end
        findViewById<TextView>(R.id.tvUnit).text = unit
    }
}
