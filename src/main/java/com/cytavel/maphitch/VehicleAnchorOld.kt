/*
 * A map-center anchor view that implements IVehicleAnchor by wrapping a TargetCenterView and
 * showing an info bubble above it. The bubble view is inflated on first access, which happens in
 * the init block when it is passed to initTopInfoView. After that, showBubble fills and shows it
 * and hideBubble hides it. A loading flag lets startLoading and stopLoading touch the animation
 * only when the state actually changes. The chosen poi and the business type are kept in plain
 * fields for callers to read back.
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
 * 地图选点锚点
 */
class VehicleAnchorOld : LinearLayout, IVehicleAnchor {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Declared above the init block on purpose: initializers run in source order, so moving it
     * below would leave it null when init reads mapCenterBubbleView. It is inflated with a null
     * root, so no parent layout params are applied.
     */
    private val mapCenterBubbleLazy = lazy {
        View.inflate(context, R.layout.hitch_view_pax_anchor_info, null)
    }

    private val mapCenterBubbleView: View
        get() = mapCenterBubbleLazy.value

    override fun getBubbleContainer(): View {
        return mapCenterBubbleView
    }

    override fun getBubbleMargin() = 10

    /**
     * Guard flag that makes repeated startLoading or stopLoading calls no-ops.
     */
    private var loading = false

    private val targetCenterView: TargetCenterView

    init {
        targetCenterView = TargetCenterView(context)
        // The bubble is handed to the target view before that view is added to this layout, so it
        // is placed in that view's top slot and not added here directly.
        targetCenterView.initTopInfoView(mapCenterBubbleView)
        addView(targetCenterView)
    }

    override fun hideBubble() {
        mapCenterBubbleView.visibility = View.GONE
    }

    override fun startLoading() {
        if (loading) return
        loading = true
        targetCenterView.startAnim()
    }

    override fun stopLoading() {
        if (!loading) return
        loading = false
        targetCenterView.closeAnim()
    }

    private var anchorPoi: VehiclePoi? = null

    override fun getVehiclePoi(): VehiclePoi? = anchorPoi

    override fun setVehiclePoi(poi: VehiclePoi?) {
        anchorPoi = poi
    }

    private var anchorBizType: String = "2"

    override fun getBizType(): String = anchorBizType

    override fun setBizType(type: String) {
        anchorBizType = type
    }

    override fun setArrowVisible(visible: Boolean) {

    }

    /**
     * Sets the bubble to VISIBLE first, which undoes any earlier hideBubble. tvRecommend is hidden
     * when desc is null or empty, so "" and null give the same result.
     */
    override fun showBubble(text: CharSequence, desc: CharSequence?) {
        mapCenterBubbleView.visibility = View.VISIBLE
        mapCenterBubbleView.findViewById<TextView>(R.id.tvAddress).text = text
        if (desc.isNullOrEmpty()) {
            mapCenterBubbleView.findViewById<TextView>(R.id.tvRecommend).visibility = View.GONE
        } else {
            mapCenterBubbleView.findViewById<TextView>(R.id.tvRecommend).visibility = View.VISIBLE
            mapCenterBubbleView.findViewById<TextView>(R.id.tvRecommend).text = desc
        }
    }

    override fun showBubble(text: String, desc: String?) {
        // The safe cast keeps a null desc null, so the empty-desc branch of the CharSequence
        // overload hides tvRecommend.
        showBubble(text as CharSequence, desc as? CharSequence)
    }
}
