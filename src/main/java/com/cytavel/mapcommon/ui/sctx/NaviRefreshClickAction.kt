/*
 * Click handler that asks the route manager to recalculate the route, then records a refresh-click
 * event.
 */
package com.cytavel.mapcommon.ui.sctx

internal class NaviRefreshClickAction(private val fragment: HLVehicleDriverSCTXMapFragmentGD) :
    () -> Unit {

    override fun invoke() {
        fragment.driverRouteManager?.reCalculateRoute()
        fragment.naviUbtUtil?.ubtNaviRefreshClick()
    }
}
