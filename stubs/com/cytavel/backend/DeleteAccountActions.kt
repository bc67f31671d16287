/*
 * The user centre's account-deletion actions, on the backend stand-in (GatewayStandIn). State keys:
 * "smsCodes" (mobile -> the last code sent, shared with sign-in), "deleteVerifyCodes" (mobile -> the
 * code a passed check hands out for the delete), "unclosableAccounts" (numbers the check refuses:
 * 3005), "welfareLeft" (numbers with unused benefits: 3116 until voluntaryWaiver), "users" (mobile ->
 * guid; a deleted account leaves it), "deletedAccounts" (numbers closed); signed out: "swipeX" (the slide that
 * passes, default 100, within 5 px), "userConfigs" (user-module configuration by key, e.g. "userLogoffHint";
 * unset: the sign-in problem list "login.encounter.problems", find account and delete account).
 */
package com.cytavel.backend

object DeleteAccountActions {

    @Suppress("UNCHECKED_CAST")
    private fun map(state: MutableMap<String, Any?>, key: String) =
        state.getOrPut(key) { HashMap<String, Any?>() } as MutableMap<String, Any?>

    /** The user-module configuration for keys the state does not set: the sign-in screen's problem list. */
    private val defaultConfigs = mapOf("login.encounter.problems" to listOf(
        mapOf("problem" to "手机号不用了", "desc" to "找回账号", "url" to "/find_account"),
        mapOf("problem" to "注销账号", "desc" to "注销后账号信息将无法恢复", "url" to "/delete_account")))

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
        // The swipe captcha (shared with sign-in): a background, the piece, its top; "swipeX" is the slide that passes.
        GatewayStandIn.register("user.account.swipeCaptcha") { _, _ ->
            mapOf("backImg" to png(280, 160), "topImg" to png(40, 40), "topImgY" to 60)
        }
        GatewayStandIn.register("user.config.apollo") { request, state ->
            (state["userConfigs"] as? Map<*, *>)?.get(request["configKey"]) ?: defaultConfigs[request["configKey"]]
        }
        GatewayStandIn.register("user.config.apolloPlus") { request, state ->
            val keys = (request["configKeys"] as? List<*>).orEmpty()
            mapOf("configs" to (state["userConfigs"] as? Map<*, *>)?.filterKeys { it in keys })
        }
        GatewayStandIn.register("user.account.deleteAccount") { request, state ->
            val offLine = request["offLine"] == true
            val uid = request["encryptUid"]?.toString()
            // Signed out, the slide stands for the SMS check, and encryptUid (the stand-in's guid) names the account.
            val mobile = if (offLine && !uid.isNullOrEmpty()) map(state, "users").entries.firstOrNull { it.value == uid }?.key.orEmpty()
                else request["mobile"]?.toString().orEmpty()
            if (offLine) {
                val x = request["captcha"]?.toString()?.toIntOrNull() ?: -1
                if (Math.abs(x - ((state["swipeX"] as Int?) ?: 100)) > 5) throw GatewayStandIn.Failure(107, "验证未通过")
                if (mobile.isEmpty() || !map(state, "users").containsKey(mobile)) throw GatewayStandIn.Failure(3005, "账号暂时无法注销")
            } else if (map(state, "deleteVerifyCodes")[mobile] != request["verifyCode"]?.toString()) throw GatewayStandIn.Failure(107, "验证未通过")
            if (listed(state, "welfareLeft", mobile) && request["voluntaryWaiver"] != true) throw GatewayStandIn.Failure(3116, "账号内有未使用的权益")
            map(state, "deleteVerifyCodes").remove(mobile)
            map(state, "users").remove(mobile)
            map(state, "deletedAccounts")[mobile] = true
            null
        }
    }

    private fun png(width: Int, height: Int): String {
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out)
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray())
    }

    fun load() = Unit
}
