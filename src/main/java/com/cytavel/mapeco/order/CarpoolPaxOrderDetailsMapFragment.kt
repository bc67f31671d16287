/*
 * Shows a carpool passenger's order details on the map by building on the base passenger
 * order-details map fragment, which calls these overrides. It supplies an info window from a
 * carpool waiting layout, does nothing on reset, and turns an HL order entity into the base entity
 * before refreshing.
 */
package com.cytavel.mapeco.order

import android.view.LayoutInflater
import com.amap.api.maps.AMap
import com.cytavel.mapcommon.base.order.VehiclePaxOrderDetailsMapFragment
import com.cytavel.mapcommon.base.order.model.VehiclePaxOrderEntity
import com.cytavel.mapeco.order.model.HLPaxOrderEntity
import com.cytavel.mapeco.order.ui.CarpoolPaxWaitingInfoWindowAdapter
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.majia.R

class CarpoolPaxOrderDetailsMapFragment : VehiclePaxOrderDetailsMapFragment() {
    /**
     * Intentionally empty, so a reset reported by the base class clears no state here.
     */
    override fun onPaxOrderReset() {
    }

    override fun createInfoWindowAdapter(orderEntity: VehiclePaxOrderEntity): AMap.InfoWindowAdapter? {
        // Yields null while the fragment has no context, so no custom info window adapter is
        // supplied then; the layout is inflated with no parent, so it carries no parent layout
        // params.
        return context?.let {
            CarpoolPaxWaitingInfoWindowAdapter(
                LayoutInflater.from(it).inflate(
                    R.layout.carpool_pax_waiting_info_window,
                    null
                )
            )
        }
    }

    @Deprecated("废弃", ReplaceWith("orderDetailsRefresh(entity: VehiclePaxOrderEntity)"))
    fun refreshFromHlOrder(entity: HLPaxOrderEntity) {
        // Carries over the nested order entity, arrival timestamp and waiting time; the remaining
        // constructor arguments are fixed zeros and fixed strings.
        orderDetailsRefresh(
            VehiclePaxOrderEntity(
                entity.hlsctxPaxOrderEntity,
                entity.arrivalTimestamp,
                entity.waitingTime,
                0L,
                0L,
                0,
                "2",
                "3"
            )
        )
    }

    companion object {
        fun newInstance(padding: IVehicleMap.Padding? = null): CarpoolPaxOrderDetailsMapFragment {
            val fragment = CarpoolPaxOrderDetailsMapFragment()
            // Padding is set only when one is passed; otherwise the base fragment's own default
            // stays.
            padding?.let(fragment::setPadding)
            return fragment
        }
    }
}
