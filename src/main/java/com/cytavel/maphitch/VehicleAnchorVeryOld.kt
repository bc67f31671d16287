/*
 * A map-centre anchor view made of a TargetCenterView with a bubble placed on top, added to this
 * LinearLayout in init. It stores the poi and biz type the map hands it and writes bubble text
 * into tvAddress. It runs the centre view's animation through startLoading and stopLoading.
 */
package com.cytavel.maphitch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.view.TargetCenterView
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.anchor.IVehicleAnchor
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 地图选点锚点（最早的样式）：地址一行，没有推荐说明
 */
class VehicleAnchorVeryOld : LinearLayout, IVehicleAnchor {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private val mapCenterBubbleView: View by lazy(VehicleAnchorVeryOldMapCenterBubbleView(this))

    private val targetCenterView: TargetCenterView = TargetCenterView(context)

    private var loading = false
    private var anchorPoi: VehiclePoi? = null
    private var anchorBizType: String = "2"

    init {
        // The bubble is created on this first read and set as the centre view's top info before
        // the centre view joins the layout.
        targetCenterView.initTopInfoView(mapCenterBubbleView)
        addView(targetCenterView)
    }

    override fun getBubbleContainer(): View = mapCenterBubbleView

    override fun getBubbleMargin() = 10

    override fun getVehiclePoi(): VehiclePoi? = anchorPoi

    override fun setVehiclePoi(poi: VehiclePoi?) {
        anchorPoi = poi
    }

    override fun getBizType(): String = anchorBizType

    override fun setBizType(type: String) {
        anchorBizType = type
    }

    override fun setArrowVisible(visible: Boolean) {
    }

    override fun showBubble(text: CharSequence, desc: CharSequence?) {
        mapCenterBubbleView.visibility = View.VISIBLE
        mapCenterBubbleView.findViewById<TextView>(R.id.tvAddress).text = text
    }

    override fun showBubble(text: String, desc: String?) {
        // The String overload forwards to the CharSequence one, so both update the same text view.
        showBubble(text as CharSequence, desc as? CharSequence)
    }

    override fun hideBubble() {
        mapCenterBubbleView.visibility = View.GONE
    }

    override fun startLoading() {
        // The loading flag turns repeated starts or stops into no-ops, so startAnim and closeAnim
        // alternate and never run twice in a row.
        if (loading) return
        loading = true
        targetCenterView.startAnim()
    }

    override fun stopLoading() {
        if (!loading) return
        loading = false
        targetCenterView.closeAnim()
    }
}
