/*
 * Second click handler that recalculates the route through the route manager and records a
 * refresh-click event.
 */
package com.cytavel.mapcommon.ui.sctx

internal class NaviRefreshSecondClickAction(private val fragment: HLVehicleDriverSCTXMapFragmentGD) :
    () -> Unit {

    override fun invoke() {
        fragment.driverRouteManager?.reCalculateRoute()
        fragment.naviUbtUtil?.ubtNaviRefreshClick()
    }
}
