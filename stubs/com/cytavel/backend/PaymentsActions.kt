/*
 * The pay gateway's actions, on the backend stand-in (GatewayStandIn): the cashier's pay request
 * and channel list, the BOC order re-check, the result page switch, the freeze (pre-authorisation) request and the sign
 * query. State keys: "balance" (text amount, default "0"), "paidOrders" (set of paid order guids),
 * "channels" (the channel codes offered; "channelNames" names them by code, by default the gateway's names; "channelExtra" adds fields to a channel by code, "listExtra" to the list), "signedScenes" (scenes signed for no-password pay);
 * "lastPayRequest" holds the last getPayJson request, "lastListRequest" the last channel list request, "orderChecks" counts order state queries.
 * signNoPwd answers the sign string for a scene and channel; unSignNoPwd drops the scene from "signedScenes".
 * getPayResultSwitch answers resultPageSwitch (field name chosen here): true when every trade number sent is a paid order guid.
 * Unpaid cashier (action names chosen here): "unpaidOrders" lists the user's orders (guid, amount, businessType,
 * products with productId/purchasePrice/select); queryUnpaidOrders answers those not in "paidOrders" with their total,
 * refresh 1 prices the productIds picked; confirmProduct answers the orders priced with the products sent.
 */
package com.cytavel.backend

import java.math.BigDecimal
import org.codehaus.jackson.map.ObjectMapper

object PaymentsActions {
    private val mapper = ObjectMapper()
    private val CHANNEL_NAMES = mapOf("001" to "支付宝", "002" to "微信支付", "003" to "余额支付", "004" to "建设银行",
        "005" to "民生银行", "006" to "中国银行", "007" to "招商银行", "008" to "翼支付", "020" to "余额支付", "1601" to "余额支付", "701" to "花呗月付")

    @Suppress("UNCHECKED_CAST")
    private fun paid(state: MutableMap<String, Any?>) =
        state.getOrPut("paidOrders") { HashSet<String>() } as MutableSet<String>

    @Suppress("UNCHECKED_CAST")
    private fun orders(request: Map<String, Any?>): List<Map<String, Any?>> =
        (request["orders"] as? String)?.takeIf { it.isNotEmpty() && it != "null" }
            ?.let { mapper.readValue(it, List::class.java) as List<Map<String, Any?>> }.orEmpty()

    @Suppress("UNCHECKED_CAST")
    private fun unpaidInfo(state: MutableMap<String, Any?>, picked: Set<String>?): Map<String, Any?> {
        var total = BigDecimal.ZERO
        val orders = (state["unpaidOrders"] as? List<Map<String, Any?>>).orEmpty()
            .filter { it["guid"].toString() !in paid(state) }
            .map { order ->
                total += BigDecimal(order["amount"]?.toString() ?: "0")
                val products = (order["products"] as? List<Map<String, Any?>>)?.map { p ->
                    val select = picked?.contains(p["productId"].toString()) ?: (p["select"] == true)
                    if (select) total += BigDecimal(p["purchasePrice"]?.toString() ?: "0")
                    p + ("select" to select)
                }
                if (products == null) order else order + ("products" to products)
            }
        return mapOf("orders" to orders, "totalAmount" to total.toPlainString(), "frontPageId" to "DefaulterCashier")
    }

    init {
        GatewayStandIn.register("api/client/pay/queryUnpaidOrders") { request, state ->
            val picked = (request["productIds"] as? List<*>).orEmpty().map { it.toString() }.toSet()
            unpaidInfo(state, if (request["refresh"]?.toString() == "1") picked else null)
        }
        GatewayStandIn.register("api/client/pay/confirmProduct") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val products = (request["products"] as? List<Map<String, Any?>>).orEmpty()
            unpaidInfo(state, products.filter { it["select"] == true }.map { it["productId"].toString() }.toSet())
        }
        // getPayJson: with a channel it places the payment; without one it reports an order's state. A balance pay (003)
        // succeeds only for an amount above 0 (a missing one reads as 0) and not above the balance.
        GatewayStandIn.register("api/client/pay/getPayJson") { request, state ->
            state["lastPayRequest"] = request
            val channel = request["channel"]?.toString()
            if (channel == null) {
                val guid = request["guid"]?.toString()
                state["orderChecks"] = (state["orderChecks"] as? Int ?: 0) + 1
                mapOf("guid" to guid, "orderId" to request["orderId"], "payStatus" to if (guid in paid(state)) 1 else 0)
            } else {
                val orders = orders(request)
                val amount = BigDecimal(request["amount"]?.toString() ?: "0")
                val balance = BigDecimal(state["balance"]?.toString() ?: "0")
                val isBalance = channel == "003"
                val status = if (isBalance && amount.signum() > 0 && balance >= amount) "success" else "fail"
                if (isBalance && status == "success") {
                    state["balance"] = balance.subtract(amount).toPlainString()
                    orders.forEach { paid(state).add(it["guid"].toString()) }
                }
                val pay = "channel=$channel&amount=${amount.toPlainString()}&orders=" + orders.joinToString(",") { it["guid"].toString() }
                mapOf(
                    "channel" to channel,
                    "status" to status,
                    "credential" to mapOf("params" to pay, "url" to "http://localhost/cashier", "method" to (state["method"] ?: "APP")),
                    "extra" to mapOf("prepayId" to pay),
                    "orders" to orders.map { mapOf("guid" to it["guid"], "orderId" to (it["orderId"] ?: ""), "businessType" to (it["businessType"] ?: "")) }
                )
            }
        }
        GatewayStandIn.register("api/client/pay/queryPaymentTypeList") { request, state ->
            state["lastListRequest"] = request
            @Suppress("UNCHECKED_CAST")
            val channels = state["channels"] as? List<String> ?: listOf("001", "002", "003")
            @Suppress("UNCHECKED_CAST")
            val extra = state["channelExtra"] as? Map<String, Map<String, Any?>> ?: emptyMap()
            @Suppress("UNCHECKED_CAST")
            val names = state.getOrPut("channelNames") { HashMap(CHANNEL_NAMES) } as Map<String, String>
            @Suppress("UNCHECKED_CAST")
            (state["listExtra"] as? Map<String, Any?>).orEmpty() + mapOf("channelList" to channels.map {
                mapOf("channelCode" to it, "payChannel" to (names[it] ?: it), "accountBalance" to (state["balance"] ?: "0")) + extra[it].orEmpty()
            })
        }
        GatewayStandIn.register("api/client/pay/getPayResultSwitch") { request, state ->
            val nos = request["businessTradeNos"] as? List<*>
            if (nos.isNullOrEmpty()) throw GatewayStandIn.Failure(400, "no trade numbers")
            mapOf("resultPageSwitch" to nos.all { it.toString() in paid(state) })
        }
        GatewayStandIn.register("api/client/freeze-cust-detail/freeze") { request, _ ->
            mapOf("freezeParams" to "freeze=${request["freezeOrderVoucherNo"]}&amount=${request["freezeAmount"]}")
        }
        GatewayStandIn.register("api/client/sign/queryMainBodySignCustList") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val signed = state["signedScenes"] as? Collection<String> ?: emptyList()
            (request["sceneList"] as? List<Any?>).orEmpty().filter { it in signed }
        }
        GatewayStandIn.register("api/client/sign/signNoPwd") { request, _ ->
            "scene=${request["sceneType"]}&channel=${request["signChannel"]}&model=${request["creditModel"]}"
        }
        GatewayStandIn.register("api/client/sign/unSignNoPwd") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val signed = state["signedScenes"] as? MutableCollection<String>
            if (signed?.remove(request["sceneType"]) != true) throw GatewayStandIn.Failure(5001, "未开通")
            ""
        }
    }

    /** Loading this object registers the actions. */
    @JvmStatic
    fun load() = Unit
}
