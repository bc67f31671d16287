/*
 * Binds a driver's in-progress order into a list row. The raw item is cast to the driver order
 * model, then the date, start and end addresses, address width limits and a status label are
 * filled in. Address text includes city names only when the start and end city codes differ. A
 * null item leaves every view as it was, so a recycled row keeps its earlier content.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingInfo
import com.cytavel.eco_middle_business.util.getColorCompat
import com.cytavel.eco_middle_business.util.setAddressText
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.vehicleplatform.utils.VehicleDateUtils
import com.cytavel.vehicleplatform.utils.dp2px

class EcoDriverProcessingOrderAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_processing_order_list) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        // The list holds Any, so a non-null item of another type makes this cast throw
        // ClassCastException; a null item passes through as null.
        bindOrder(holder, item as DriverProcessingInfo?)
    }

    protected fun bindOrder(holder: BaseViewHolder?, info: DriverProcessingInfo?) {
        val contentContainer: ConstraintLayout? = holder?.getView(R.id.addressConstraint)
        val tvDate: TextView? = holder?.getView(R.id.tvDate)
        val tvStart: TextView? = holder?.getView(R.id.tvStartAddress)
        val tvEnd: TextView? = holder?.getView(R.id.tvEndAddress)
        val tvOrderState: TextView? = holder?.getView(R.id.tvOrderState)
        val tvBlamedAmount: TextView? = holder?.getView(R.id.tvBlamedAmount)

        if (info != null) {
            tvDate?.text = VehicleDateUtils.formatDate(info.planStartTime)
            // Only the codes are compared; if both are null they count as the same city.
            val crossCity = info.startCityCode != info.endCityCode
            tvStart?.setAddressText(crossCity, info.startCityName, info.startShortAddr)
            tvEnd?.setAddressText(crossCity, info.endCityName, info.endShortAddr)

            // Each address may take at most half the screen width less 60 dp; at 3 px per dp on a
            // 1080 px screen that is 540 - 180 = 360 px.
            val horizonLimit = ScreenUtils.getScreenWidth(mContext) / 2 - 60.dp2px()
            val constraints = ConstraintSet()
            // The set is cloned from the container's current constraints and applied back, so only
            // the two max widths change.
            constraints.clone(contentContainer)
            tvStart?.id?.let { constraints.constrainMaxWidth(it, horizonLimit) }
            tvEnd?.id?.let { constraints.constrainMaxWidth(it, horizonLimit) }
            constraints.applyTo(contentContainer)

            tvOrderState?.setTextColor(mContext.getColorCompat(R.color.eco_common_color_0b82f1))
            // Unknown status codes give an empty label, which also overwrites any label left from
            // an earlier bind of this row.
            tvOrderState?.text = when (info.orderStatus) {
                -1 -> mContext.getString(R.string.eco_order_has_cancel)
                10 -> mContext.getString(R.string.eco_looking_for_passenger)
                20 -> mContext.getString(R.string.eco_wait_pay)
                30 -> mContext.getString(R.string.eco_passenger_has_confirm)
                40 -> mContext.getString(R.string.eco_wait_passenger_goon)
                50 -> mContext.getString(R.string.eco_order_progress)
                60 -> mContext.getString(R.string.eco_order_completed)
                else -> ""
            }

            // The blame amount is hidden on every bind in this list.
            tvBlamedAmount?.hide()
        }
    }
}
