/*
 * The user centre's account-deletion actions, on the backend stand-in (GatewayStandIn). State keys:
 * "smsCodes" (mobile -> the last code sent, shared with sign-in), "deleteVerifyCodes" (mobile -> the
 * code a passed check hands out for the delete), "unclosableAccounts" (numbers the check refuses:
 * 3005), "welfareLeft" (numbers with unused benefits: 3116 until voluntaryWaiver), "users" (mobile ->
 * guid; a deleted account leaves it), "deletedAccounts" (numbers closed).
 */
package com.cytavel.backend

object DeleteAccountActions {

    @Suppress("UNCHECKED_CAST")
    private fun map(state: MutableMap<String, Any?>, key: String) =
        state.getOrPut(key) { HashMap<String, Any?>() } as MutableMap<String, Any?>

    private fun listed(state: MutableMap<String, Any?>, key: String, mobile: String) =
        (state[key] as? Collection<*>)?.contains(mobile) == true

    init {
        // An SMS code to the signed-in account's mobile.
        GatewayStandIn.register("user.account.sendCodeV2") { request, state ->
            val mobile = request["mobile"]?.toString().orEmpty()
            if (mobile.length != 11) throw GatewayStandIn.Failure(101, "手机号格式错误")
            map(state, "smsCodes")[mobile] = (100000 + (Math.random() * 900000).toInt()).toString()
            mapOf("ok" to true)
        }
        GatewayStandIn.register("user.account.checkDeleteAccount") { request, state ->
            val mobile = request["mobile"]?.toString().orEmpty()
            if (map(state, "smsCodes")[mobile] != request["code"]?.toString()) throw GatewayStandIn.Failure(107, "验证码错误")
            map(state, "smsCodes").remove(mobile)
            if (listed(state, "unclosableAccounts", mobile)) throw GatewayStandIn.Failure(3005, "账号暂时无法注销")
            val verifyCode = "del-${System.nanoTime()}"
            map(state, "deleteVerifyCodes")[mobile] = verifyCode
            mapOf("verifyCode" to verifyCode)
        }
        GatewayStandIn.register("user.account.deleteAccount") { request, state ->
            val mobile = request["mobile"]?.toString().orEmpty()
            if (map(state, "deleteVerifyCodes")[mobile] != request["verifyCode"]?.toString()) throw GatewayStandIn.Failure(107, "验证未通过")
            if (listed(state, "welfareLeft", mobile) && request["voluntaryWaiver"] != true) throw GatewayStandIn.Failure(3116, "账号内有未使用的权益")
            map(state, "deleteVerifyCodes").remove(mobile)
            map(state, "users").remove(mobile)
            map(state, "deletedAccounts")[mobile] = true
            null
        }
    }

    fun load() = Unit
}
