/*
 * Binds a passenger's in-progress order into the same row layout used for driver orders, and adds
 * a journey-type tag and a red dot. convert casts the raw item, bindOrder fills the views, and
 * bindOrder asks getStatusText for the label, which depends on both journey type and status. Start
 * and end positions are nullable, so city codes, names and short addresses are read through safe
 * calls. A null item leaves the row untouched.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingInfo
import com.cytavel.eco_middle_business.util.getColorCompat
import com.cytavel.eco_middle_business.util.setAddressText
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.vehicleplatform.utils.VehicleDateUtils
import com.cytavel.vehicleplatform.utils.dp2px

class EcoProcessingOrderAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_processing_order_list) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindOrder(holder, item as PaxProcessingInfo?)
    }

    protected fun bindOrder(holder: BaseViewHolder?, info: PaxProcessingInfo?) {
        val tvDate: TextView? = holder?.getView(R.id.tvDate)
        val tvStart: TextView? = holder?.getView(R.id.tvStartAddress)
        val tvEnd: TextView? = holder?.getView(R.id.tvEndAddress)
        val tvOrderState: TextView? = holder?.getView(R.id.tvOrderState)
        val tvBlamedAmount: TextView? = holder?.getView(R.id.tvBlamedAmount)
        val ivRedPoint: ImageView? = holder?.getView(R.id.ivRedPoint)
        val contentContainer: ConstraintLayout? = holder?.getView(R.id.addressConstraint)
        val journeyTypeView: TextView? = holder?.getView(R.id.tvJourneyType)

        if (info != null) {
            // The tag is always made visible with the same fixed text, background and colour,
            // whatever the order's journey type.
            journeyTypeView?.show()
            journeyTypeView?.setBackgroundResource(R.drawable.eco_shape_radius_2dp_1a0b82f1)
            journeyTypeView?.text = "顺风车"
            journeyTypeView?.setTextColor(mContext.getColorCompat(R.color.eco_common_color_3ea2ff))

            tvDate?.text = VehicleDateUtils.formatDate(info.planStartTime)
            // A null position yields a null code, so one missing position against a known code
            // counts as cross-city, while two missing positions count as the same city.
            val crossCity = info.startPosition?.cityCode != info.endPosition?.cityCode
            tvStart?.setAddressText(crossCity, info.startPosition?.cityName, info.startPosition?.shortAddr)
            tvEnd?.setAddressText(crossCity, info.endPosition?.cityName, info.endPosition?.shortAddr)

            // Same limit as the driver list: half the screen width less 60 dp for each address.
            val horizonLimit = ScreenUtils.getScreenWidth(mContext) / 2 - 60.dp2px()
            val constraints = ConstraintSet()
            constraints.clone(contentContainer)
            tvStart?.id?.let { constraints.constrainMaxWidth(it, horizonLimit) }
            tvEnd?.id?.let { constraints.constrainMaxWidth(it, horizonLimit) }
            constraints.applyTo(contentContainer)

            tvOrderState?.setTextColor(mContext.getColorCompat(R.color.eco_common_color_0b82f1))
            tvOrderState?.text = getStatusText(info)

            tvBlamedAmount?.hide()

            // The dot's visibility is set from the flag on every bind, so a recycled row does not
            // keep a dot from an earlier order.
            ivRedPoint?.setVisible(info.showRedPoint)
        }
    }

    /**
     * Status codes map to passenger wording that differs from the driver list for the same codes;
     * for example 10 reads as looking for a driver rather than for a passenger.
     */
    private fun getStatusText(info: PaxProcessingInfo): String {
        // Only journey types 1, 3 and 4 get a status label
        return when (info.journeyType) {
            1, 3, 4 -> {
                when (info.status) {
                    -1 -> mContext.getString(R.string.eco_order_has_cancel)
                    10 -> mContext.getString(R.string.eco_looking_for_driver)
                    20 -> mContext.getString(R.string.eco_passenger_wait_pay)
                    30 -> mContext.getString(R.string.eco_passenger_wait_driver)
                    40 -> mContext.getString(R.string.eco_passenger_driver_arrived)
                    50 -> mContext.getString(R.string.eco_order_progress)
                    // A completed order shows a label only while post-payment is pending, that is
                    // hasPostPay == 1; any other value gives an empty label.
                    60 -> if (info.hasPostPay == 1) mContext.getString(R.string.eco_passenger_finish_not_pay) else ""
                    else -> ""
                }
            }
            else -> ""
        }
    }
}
