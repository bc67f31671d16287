/*
 * The user centre's wallet and order actions, on the backend stand-in (GatewayStandIn).
 * Coupons: state "coupons" (list of maps: the coupon's fields plus "couponStatus" and "tabCode"),
 * "couponTabs" (list of {couponTabName, couponTabCode}; code 100 is every tab), "couponButtons"
 * (the bottom buttons), "couponStore" (offered when a tab is empty), "exchangeCodes" (code ->
 * message; a code is used up once redeemed). Pages hold COUPON_PAGE_SIZE coupons. A coupon with no
 * "styleUrl" of its own is given the coupon row's MagicCube style, served at COUPON_STYLE_PATH (its url
 * carries the md5 and the lowest app version, 0, the app checks).
 * Orders: state "orders" (list of order maps, newest first, each with "orderId" and "status");
 * a page is the pageSize orders of the status ("ALL": every one) after lastOrderId (only those whose
 * "bizType" is the request's, when it sends one). "orderPages" answers user.order.pageConfig ({tabs:
 * [{type, name}], helpUrl, invoiceUrl}); "payableAmount" (negative: owed) answers user.order.arrears.
 * Coupon sort rule: state "sortRule" ({useExpiringPriority, orderingRuleList: [{type, info}]}); an update
 * sets the switch and puts the rules in the order of the types sent.
 * Activity messages: state "activityMsgs" (list of message maps, newest first, each with "msgId" and
 * "timestamp") and "lastReadTimestamp"; a page is the MSG_PAGE_SIZE messages after lastMsgId; deleting
 * an unknown id fails with 1001.
 * Pin codes: state "pinCodes" (command -> {activityCode, channelCode}; an unknown command matches
 * nothing) and "prizeAwards" (activityCode -> the prize map; none: fails with 1002).
 * Withhold: state "withholds" (list of agreement maps with "type"); each is open (status 1) while its
 * type is in "signedScenes" (the pay stand-in's signed agreements).
 */
package com.cytavel.backend

import java.security.MessageDigest

object UserWalletActions {
    const val COUPON_PAGE_SIZE = 10
    const val ALL_TABS = 100
    const val MSG_PAGE_SIZE = 10
    const val COUPON_STYLE_PATH = "/magiccube/user_coupon.json"
    private val couponStyle =
        """{"type":"layout","layout":{"flexDirection":2},"children":[{"type":"text","text":"${'$'}{name}","layout":{}},{"type":"text","text":"${'$'}{promoValue}","layout":{}}]}""".toByteArray()

    /** The style's url on this stand-in (the host the app called it by). */
    private fun couponStyleUrl(state: MutableMap<String, Any?>): String {
        val md5 = MessageDigest.getInstance("MD5").digest(couponStyle).joinToString("") { "%02X".format(it) }
        return "http://${(state["lastHeaders"] as? Map<*, *>)?.get("host")}$COUPON_STYLE_PATH?md5=$md5&supportVersion=0"
    }

    @Suppress("UNCHECKED_CAST")
    private fun list(state: MutableMap<String, Any?>, key: String): MutableList<Map<String, Any?>> =
        state.getOrPut(key) { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    private fun int(value: Any?, default: Int) = value?.toString()?.toIntOrNull() ?: default

    init {
        GatewayStandIn.serve(COUPON_STYLE_PATH, couponStyle)
        GatewayStandIn.register("user.account.withholdList") { _, state ->
            val signed = state["signedScenes"] as? Collection<*> ?: emptyList<Any>()
            mapOf("list" to list(state, "withholds").map { it + ("status" to if (it["type"] in signed) 1 else 0) })
        }
        GatewayStandIn.register("user.coupon.tabList") { _, state ->
            list(state, "couponTabs").ifEmpty { listOf(mapOf("couponTabName" to "全部券", "couponTabCode" to ALL_TABS)) }
        }
        GatewayStandIn.register("user.coupon.newBottomButtons") { _, state -> list(state, "couponButtons") }
        GatewayStandIn.register("user.coupon.bottomButtons") { _, state -> mapOf("buttons" to list(state, "couponButtons")) }
        GatewayStandIn.register("user.coupon.newList") { request, state ->
            val tab = int(request["couponTabCode"], ALL_TABS)
            val status = int(request["couponStatus"], 1)
            val page = int(request["pageIndex"], 1).coerceAtLeast(1)
            val free = (request["filterTypeList"] as? List<*>)?.contains("FREE_COUPON") == true
            val matching = list(state, "coupons").filter {
                int(it["couponStatus"], 1) == status && (tab == ALL_TABS || int(it["tabCode"], ALL_TABS) == tab) &&
                    (!free || it["promoValue"] == "0")
            }
            val from = (page - 1) * COUPON_PAGE_SIZE
            mapOf(
                "myUserCouponDTOList" to matching.drop(from).take(COUPON_PAGE_SIZE).map {
                    it - "tabCode" + ("styleUrl" to (it["styleUrl"]?.toString()?.ifBlank { null } ?: couponStyleUrl(state)))
                },
                "lastPage" to (from + COUPON_PAGE_SIZE >= matching.size),
                "couponStore" to state["couponStore"]
            )
        }
        GatewayStandIn.register("user.coupon.exchange") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val codes = state.getOrPut("exchangeCodes") { HashMap<String, String>() } as MutableMap<String, String>
            codes.remove(request["exchangeCode"]?.toString()) ?: throw GatewayStandIn.Failure(1001, "兑换码无效")
        }
    }

    init {
        GatewayStandIn.register("user.order.list") { request, state ->
            val status = request["status"]?.toString().orEmpty()
            val biz = request["bizType"]?.toString()
            val orders = list(state, "orders").filter {
                (status == "ALL" || it["status"] == status) && (biz == null || it["bizType"]?.toString() == biz)
            }
            val after = request["lastOrderId"]?.toString().orEmpty()
            val from = if (after.isEmpty()) 0 else orders.indexOfFirst { it["orderId"] == after } + 1
            val page = orders.drop(from).take(int(request["pageSize"], 10)).map { it - "status" - "bizType" }
            mapOf("orderList" to page, "lastOrderId" to (page.lastOrNull()?.get("orderId") ?: after))
        }
    }

    init {
        GatewayStandIn.register("user.coupon.sortRule") { _, state -> state["sortRule"] }
        GatewayStandIn.register("user.coupon.updateSortRule") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val rule = (state["sortRule"] as? Map<String, Any?>).orEmpty()
            val rules = (rule["orderingRuleList"] as? List<Map<String, Any?>>).orEmpty()
            val types = (request["orderingRuleList"] as? List<*>).orEmpty().map { int(it, 0) }
            state["sortRule"] = mapOf(
                "useExpiringPriority" to (request["useExpiringPriority"] == true),
                "orderingRuleList" to types.mapNotNull { t -> rules.firstOrNull { int(it["type"], 0) == t } }
            )
            null
        }
    }

    init {
        GatewayStandIn.register("user.order.pageConfig") { _, state -> state["orderPages"] }
        GatewayStandIn.register("user.order.arrears") { _, state -> mapOf("payableAmount" to (state["payableAmount"] ?: 0)) }
    }

    init {
        GatewayStandIn.register("user.msg.activityList") { request, state ->
            val msgs = list(state, "activityMsgs")
            val after = request["lastMsgId"]?.toString().orEmpty()
            val from = if (after.isEmpty()) 0 else msgs.indexOfFirst { it["msgId"] == after } + 1
            mapOf("lastReadTimestamp" to (state["lastReadTimestamp"] ?: 0), "msg" to msgs.drop(from).take(MSG_PAGE_SIZE))
        }
        GatewayStandIn.register("user.msg.deleteActivity") { request, state ->
            if (!list(state, "activityMsgs").removeAll { it["msgId"] == request["msgId"] }) {
                throw GatewayStandIn.Failure(1001, "消息不存在")
            }
            null
        }
        GatewayStandIn.register("user.command.match") { request, state ->
            (state["pinCodes"] as? Map<*, *>)?.get(request["command"])
        }
        GatewayStandIn.register("user.homepage.prizeAward") { request, state ->
            (state["prizeAwards"] as? Map<*, *>)?.get(request["activityCode"])
                ?: throw GatewayStandIn.Failure(1002, "活动已结束")
        }
    }

    @JvmStatic
    fun load() = Unit
}
