package com.cytavel.routerprotocol.service.driverauth.services

import com.carkey.hybrid.JsCallProto
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext

/**
 * The host app's share of the driver-auth H5 bridge. Each method returns true when the host handled the call;
 * false (the default) lets the driver-auth module run its own handling.
 */
open class BaseDriverAuthCommonMethodImpl {
    open fun downloadHelloTripAPP(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun jumpToHomeByvehicle(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun jumpToDriverHome(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun openHitchWebview(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun sendEventLog(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun getChannelName(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun sendEventToNative(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun kickLogout(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun checkPermission(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
    open fun openFaceLiveness2(callContext: ServiceCallContext?, request: JsCallProto): Boolean = false
}
