/*
 * The user centre's settings actions, on the backend stand-in (GatewayStandIn). State keys:
 * "securityPassword" (the account's security password, plain, none by default), "securityKeys"
 * (the RSA key pair sensitive text is encrypted with), "securityPasswordCode" (mobile to the SMS code
 * sent for a forgotten password), "closedPushKinds" (push message kinds
 * switched off), "closedToastKinds" (in-app message kinds switched off), "aliAuthOrders" (Alipay
 * authorisation orders handed out); carrier one-click sign-in: "carrierNumbers" (carrier token ->
 * number), "accountExceptions" (numbers whose account is in trouble: sign-in answers 6001 until a new
 * account is made), "lastExceptionMobile".
 */
package com.cytavel.backend

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher

/**
 * Registers carrier one-click sign-in, security password, Alipay auth info and message settings
 * handlers on GatewayStandIn, sharing its state map. Passwords arrive RSA-encrypted for the key
 * pair that keys() creates once per state and getPubKey publishes, and decrypt turns any failure
 * into 4001. A 6001 sign-in remembers its number so rebuildAccount can clear it and sign in anew.
 * Calling load() initialises the object, running init.
 */
object UserSettingActions {
    private val pushGroups = listOf(
        Triple("订单消息", false, listOf("order" to "订单进度", "trip" to "行程提醒")),
        Triple("活动消息", true, listOf("activity" to "活动推荐", "coupon" to "优惠券到账")))
    private val toastKinds = listOf("toastOrder" to "订单消息提示", "toastActivity" to "活动消息提示")

    private fun keys(state: MutableMap<String, Any?>) =
        state.getOrPut("securityKeys") { KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair() } as KeyPair

    private fun decrypt(state: MutableMap<String, Any?>, text: Any?): String = try {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys(state).private) }
        String(cipher.doFinal(Base64.getDecoder().decode(text.toString())), Charsets.UTF_8)
    } catch (e: Exception) {
        throw GatewayStandIn.Failure(4001, "密文有误")
    }

    @Suppress("UNCHECKED_CAST")
    private fun kinds(list: List<Pair<String, String>>, closed: Any?) = list.map { (key, name) ->
        mapOf("capsuleKey" to key, "capsuleKeyName" to name, "capsuleDesc" to name,
            "capsuleTypeStatus" to if ((closed as? Collection<Any?>)?.contains(key) == true) "CLOSE" else "OPEN")
    }

    @Suppress("UNCHECKED_CAST")
    private fun carrierSignIn(state: MutableMap<String, Any?>, mobile: String): Map<String, Any?> {
        val users = state.getOrPut("users") { HashMap<String, Any?>() } as MutableMap<String, Any?>
        val guid = users.getOrPut(mobile) { "guid-${users.size + 1}" }
        return mapOf("guid" to guid, "token" to "token-$guid-${System.nanoTime()}", "mobile" to mobile)
    }

    init {
        GatewayStandIn.register("user.account.quickLogin") { request, state ->
            val mobile = (state["carrierNumbers"] as? Map<*, *>)?.get(request["userToken"])?.toString()
                ?: throw GatewayStandIn.Failure(6002, "一键登录失败")
            if ((state["accountExceptions"] as? Collection<*>)?.contains(mobile) == true) {
                state["lastExceptionMobile"] = mobile
                throw GatewayStandIn.Failure(6001, "账号异常")
            }
            carrierSignIn(state, mobile)
        }
        GatewayStandIn.register("user.account.rebuildAccount") { _, state ->
            val mobile = state.remove("lastExceptionMobile")?.toString() ?: throw GatewayStandIn.Failure(6003, "无需新建账号")
            (state["accountExceptions"] as? MutableCollection<*>)?.remove(mobile)
            (state["users"] as? MutableMap<*, *>)?.remove(mobile)
            carrierSignIn(state, mobile)
        }
        GatewayStandIn.register("user.account.aliAuthInfo") { _, state ->
            val orders = ((state["aliAuthOrders"] as? Int) ?: 0) + 1
            state["aliAuthOrders"] = orders
            mapOf("infoStr" to "apiname=com.alipay.account.auth&target_id=$orders")
        }
        GatewayStandIn.register("platform.security.getPubKey") { _, state ->
            mapOf("pubKey" to Base64.getEncoder().encodeToString(keys(state).public.encoded), "ktoken" to "k1")
        }
        GatewayStandIn.register("user.account.securityPasswordStatus") { _, state -> state["securityPassword"] != null }
        GatewayStandIn.register("user.account.setSecurityPassword") { request, state ->
            if (state["securityPassword"] != null) throw GatewayStandIn.Failure(4002, "已设置安全密码")
            state["securityPassword"] = decrypt(state, request["password"])
            null
        }
        GatewayStandIn.register("user.account.modifySecurityPassword") { request, state ->
            if (decrypt(state, request["oldPassword"]) != state["securityPassword"]) throw GatewayStandIn.Failure(4003, "当前安全密码有误")
            state["securityPassword"] = decrypt(state, request["password"])
            null
        }
        GatewayStandIn.register("user.account.securityPasswordCode") { request, state ->
            state["securityPasswordCode"] = request["mobile"].toString() to String.format("%04d", (0..9999).random())
            null
        }
        GatewayStandIn.register("user.account.retrieveSecurityPassword") { request, state ->
            if (state["securityPasswordCode"] != request["mobile"].toString() to request["code"].toString()) throw GatewayStandIn.Failure(107, "验证码错误")
            state.remove("securityPasswordCode")
            state["securityPassword"] = decrypt(state, request["password"])
            null
        }
        GatewayStandIn.register("user.msg.capsuleSettingGroups") { _, state ->
            pushGroups.map { (name, notImportant, list) ->
                mapOf("groupName" to name, "notImportant" to notImportant, "capsuleGroup" to kinds(list, state["closedPushKinds"]))
            }
        }
        GatewayStandIn.register("user.msg.capsuleSettings") { _, state -> kinds(toastKinds, state["closedToastKinds"]) }
        GatewayStandIn.register("user.msg.saveCapsuleSettings") { request, state ->
            state["closedPushKinds"] = (request["capsuleSettings"] as? List<*>).orEmpty().map { (it as Map<*, *>)["capsuleKey"] }.toSet()
            null
        }
    }

    fun load() = Unit
}
