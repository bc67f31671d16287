/*
 * The eco payment, SMS check and POI map calls on the backend stand-in (GatewayStandIn).
 * State keys: "prePays" (pre-pay requests as asked), "prePayError" (an error code that pre-pay answers with),
 * "freePayStatuses" (free-pay statuses given in turn, the last one kept), "freePayChecks" (how often asked),
 * "hzGuidPosts" (Huazhi guide views reported), "smsNeedCaptcha" (an image captcha must come with the SMS request),
 * "captcha" (the captcha's answer), "captchaImage" (its picture), "smsSent" (mobiles an SMS code went to),
 * "smsCode" (the code sent, default 1234), "poiLbsSecrets" (appKey -> secret of the POI map's signed calls:
 * sign = md5(appKey + timestamp + secret)), "lbsPois" and "lbsAddresses" (as in MapActions), "lbsRoutes" (paths).
 */
package com.cytavel.backend

import java.security.MessageDigest

object EcoPayPhoneActions {
    @Suppress("UNCHECKED_CAST")
    private fun MutableMap<String, Any?>.listOf(key: String) = getOrPut(key) { mutableListOf<Any?>() } as MutableList<Any?>

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    init {
        GatewayStandIn.register("hitch.passenger.pay.prePaymentOrder") { request, state ->
            val prePays = state.listOf("prePays").apply { add(request) }
            (state["prePayError"] as? Int)?.let { throw GatewayStandIn.Failure(it, "pre-pay refused") }
            val amount = request["amount"]?.toString()?.toIntOrNull() ?: 0
            mapOf("guid" to "pay${prePays.size}", "amount" to amount, "totalWaitPayOrderAmount" to amount,
                "businessType" to "24", "freePayStatus" to if (request["freePay"] == true) 1 else 0)
        }
        GatewayStandIn.register("hitch.pay.queryFreePayStatus") { _, state ->
            state["freePayChecks"] = (state["freePayChecks"] as? Int ?: 0) + 1
            val statuses = state.listOf("freePayStatuses")
            mapOf("freePayStatus" to if (statuses.size > 1) statuses.removeAt(0) else statuses.firstOrNull() ?: 1)
        }
        GatewayStandIn.register("hitch.passenger.hzGuid") { _, state ->
            state["hzGuidPosts"] = (state["hzGuidPosts"] as? Int ?: 0) + 1
            null
        }
    }

    init {
        GatewayStandIn.register("hitch.common.sendSmsCode") { request, state ->
            val capText = request["capText"]?.toString().orEmpty()
            when {
                state["smsNeedCaptcha"] == true && capText.isEmpty() ->
                    mapOf("ok" to false, "imageStatus" to 1, "imageCaptcha" to state["captchaImage"])
                state["smsNeedCaptcha"] == true && capText != state["captcha"] ->
                    mapOf("ok" to false, "imageStatus" to 2, "imageCaptcha" to state["captchaImage"])
                else -> {
                    state.listOf("smsSent").add(request["mobile"])
                    mapOf("ok" to true)
                }
            }
        }
        GatewayStandIn.register("hitch.common.refreshSmsCode") { _, state -> mapOf("imageCaptcha" to state["captchaImage"]) }
        GatewayStandIn.register("hitch.common.verifySmsCode") { request, state ->
            if (request["mobile"] !in state.listOf("smsSent") || request["code"] != (state["smsCode"] ?: "1234")) {
                throw GatewayStandIn.Failure(1001, "wrong code")
            }
            true
        }
    }

    init {
        fun signed(request: Map<String, Any?>, state: MutableMap<String, Any?>): Map<*, *> {
            val arg1 = request["arg1"] as? Map<*, *> ?: emptyMap<String, Any?>()
            val secret = (state["poiLbsSecrets"] as? Map<*, *>)?.get(arg1["appKey"])
            if (secret == null || arg1["sign"] != md5("${arg1["appKey"]}${arg1["timestamp"]}$secret")) {
                throw GatewayStandIn.Failure(10007, "invalid signature")
            }
            return request["arg0"] as? Map<*, *> ?: emptyMap<String, Any?>()
        }
        GatewayStandIn.register("lbs.poi.reGeoCodingSearch") { request, state ->
            val point = signed(request, state)["point"] as? Map<*, *>
            val found = (state["lbsAddresses"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .filter { it["lat"] == point?.get("lat") && it["lng"] == point?.get("lng") }
            mapOf("data" to mapOf("reGeoCodesList" to found))
        }
        GatewayStandIn.register("lbs.poi.poiSearch") { request, state ->
            val arg0 = signed(request, state)
            val keywords = (arg0["keywords"] as? List<*>).orEmpty().map { it.toString() }
            val pois = (state["lbsPois"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .filter { poi -> keywords.all { poi["name"]?.toString()?.contains(it) == true } }
            mapOf("data" to mapOf("pois" to pois))
        }
        GatewayStandIn.register("lbs.poi.driveRouteByServer") { request, state ->
            signed(request, state)
            mapOf("data" to mapOf("paths" to (state["lbsRoutes"] ?: emptyList<Any?>())))
        }
    }

    fun load() = Unit
}
