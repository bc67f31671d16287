/*
 * The old me page's actions and the legacy coupon lists, on the backend stand-in (GatewayStandIn).
 * Me page: state "mePage" (user.me.pageInfo), "meHeader", "meGame", "meRecentGames", "meVip",
 * "meAntEnergy" are answered as they stand (none: no data; no recent games: an empty list).
 * Legacy coupons: the usable ones (couponStatus 1) of state "coupons" (as in UserWalletActions);
 * user.coupon.list pages a tab's (code 100: all) COUPON_PAGE_SIZE at a time; user.coupon.allList
 * groups them by "businessName". "couponStore" is offered with both.
 */
package com.cytavel.backend

object UserMeActions {
    private fun usable(state: MutableMap<String, Any?>) = (state["coupons"] as? List<*>).orEmpty()
        .filterIsInstance<Map<String, Any?>>().filter { (it["couponStatus"]?.toString() ?: "1") == "1" }

    private fun int(value: Any?, default: Int) = value?.toString()?.toIntOrNull() ?: default

    init {
        mapOf("user.me.pageInfo" to "mePage", "user.me.headerInfo" to "meHeader", "user.me.gameInfo" to "meGame",
            "user.me.vipRemind" to "meVip", "user.me.antEnergy" to "meAntEnergy"
        ).forEach { (action, key) -> GatewayStandIn.register(action) { _, state -> state[key] } }
        GatewayStandIn.register("user.me.recentGame") { _, state -> state["meRecentGames"] ?: mapOf("gameList" to emptyList<Any>()) }
        GatewayStandIn.register("user.coupon.list") { request, state ->
            val tab = int(request["couponTabCode"], UserWalletActions.ALL_TABS)
            val from = (int(request["pageIndex"], 1).coerceAtLeast(1) - 1) * UserWalletActions.COUPON_PAGE_SIZE
            val matching = usable(state).filter { tab == UserWalletActions.ALL_TABS || int(it["tabCode"], -1) == tab }
            mapOf(
                "coupons" to matching.drop(from).take(UserWalletActions.COUPON_PAGE_SIZE),
                "lastPage" to (from + UserWalletActions.COUPON_PAGE_SIZE >= matching.size),
                "couponStore" to state["couponStore"]
            )
        }
        GatewayStandIn.register("user.coupon.allList") { _, state ->
            val groups = usable(state).groupBy { it["businessName"] }
                .map { (name, list) -> mapOf("businessName" to name, "size" to list.size, "coupons" to list) }
            mapOf("groups" to groups, "couponStore" to state["couponStore"])
        }
    }

    fun load() = Unit
}
