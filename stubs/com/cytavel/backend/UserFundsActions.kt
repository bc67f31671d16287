/*
 * The user centre's red packet and withdrawal actions, on the backend stand-in (GatewayStandIn).
 * State "redPacket" ({amount, canWithdraw, withDrawAmount, remainWithdrawTime, lowerLimitAmount});
 * "balance" (the wallet balance, a decimal string) takes red packet money on toBalance, which empties
 * the red packet. "redPacketSource" (the resource config as a JSON string), "redPacketRecords" (list),
 * "financeBanner" ({imageUrl, linkUrl}). Withdrawal: "withdrawAuth" ({certified, certificateType,
 * firstSixOfIdCard}; none: not certified), "withdrawDetail" (the balance withdrawal's limits), "idCard"
 * (a wrong number fails with 1003), "aliAuthExpired" (an Alipay balance withdrawal then fails with
 * 5003); each accepted withdrawal is added to "withdrawals" ({type, amount, accountGuid}).
 * Recharge: "rechargeNewSystem" (true: the new recharge page); each recharge order is added to
 * "rechargeOrders" ({guid, orderId, amount}). Wallet settings: "depositUrl" (the deposit page; none: waived).
 */
package com.cytavel.backend

import java.math.BigDecimal

object UserFundsActions {

    @Suppress("UNCHECKED_CAST")
    private fun redPacket(state: MutableMap<String, Any?>) =
        state.getOrPut("redPacket") { HashMap<String, Any?>() } as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun withdraw(state: MutableMap<String, Any?>, record: Map<String, Any?>): Any? {
        (state.getOrPut("withdrawals") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>).add(record)
        return null
    }

    init {
        GatewayStandIn.register("user.redPacket.info") { _, state -> redPacket(state) }
        GatewayStandIn.register("user.redPacket.source") { _, state -> state["redPacketSource"] }
        GatewayStandIn.register("user.redPacket.records") { _, state -> state["redPacketRecords"] ?: emptyList<Any>() }
        GatewayStandIn.register("user.finance.banner") { _, state -> state["financeBanner"] }
        GatewayStandIn.register("user.redPacket.toBalance") { request, state ->
            val packet = redPacket(state)
            val amount = BigDecimal(request["amount"]?.toString() ?: "0")
            if (amount.signum() <= 0 || amount.compareTo(BigDecimal(packet["amount"]?.toString() ?: "0")) != 0) {
                throw GatewayStandIn.Failure(1001, "红包金额已变化")
            }
            state["balance"] = BigDecimal(state["balance"]?.toString() ?: "0").add(amount).toPlainString()
            packet["amount"] = "0.00"
            null
        }
        GatewayStandIn.register("user.withdraw.checkAuth") { _, state -> state["withdrawAuth"] ?: mapOf("certified" to false) }
        GatewayStandIn.register("user.withdraw.detail") { _, state -> state["withdrawDetail"] }
        GatewayStandIn.register("user.withdraw.verifyIdCard") { request, state ->
            if (request["idCard"] != state["idCard"]) throw GatewayStandIn.Failure(1003, "身份证号不正确")
            null
        }
        GatewayStandIn.register("user.withdraw.redPacket") { request, state ->
            redPacket(state)["withDrawAmount"] = request["amount"]
            withdraw(state, mapOf("type" to "redPacket", "amount" to request["amount"]))
        }
        GatewayStandIn.register("user.withdraw.balance") { request, state ->
            if (state["aliAuthExpired"] == true && request["bindingCardType"] == "ALIPAY") {
                throw GatewayStandIn.Failure(5003, "支付宝授权已过期，请重新授权")
            }
            withdraw(state, mapOf("type" to "balance", "amount" to request["amount"], "accountGuid" to request["accountGuid"]))
        }
    }

    init {
        GatewayStandIn.register("user.wallet.rechargeSwitch") { _, state -> mapOf("newSystem" to (state["rechargeNewSystem"] == true)) }
        GatewayStandIn.register("user.wallet.rechargeOrder") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val orders = state.getOrPut("rechargeOrders") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
            val n = orders.size + 1
            mapOf("guid" to "recharge-$n", "orderId" to "R$n", "amount" to request["amount"]).also { orders.add(it) }
        }
        GatewayStandIn.register("user.wallet.settingDeposit") { _, state -> mapOf("url" to state["depositUrl"]) }
    }

    fun load() = Unit
}
