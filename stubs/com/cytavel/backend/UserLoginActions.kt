/*
 * The user centre's sign-in actions, on the backend stand-in (GatewayStandIn). State keys:
 * "smsCodes" (mobile -> the last code sent, by SMS or voice), "smsSent" (mobile -> codes sent),
 * "smsLimit" (codes a mobile may get, default 5; more fail with 105), "swipeRequired" (mobiles that
 * must pass the swipe captcha first), "swipeX" (the slide that passes, default 100, within 5 px),
 * "users" (mobile -> guid of the accounts signed up), "boundMobile" (the signed-in account's number);
 * rebinding: "occupiedMobiles" (numbers another account holds: 7002), "rebindOnWeb" (numbers whose
 * rebind goes on the web page: 7003).
 */
package com.cytavel.backend

/**
 * Registers sign-in, mobile rebinding, recovery and sign-out cancellation handlers on
 * GatewayStandIn, all reading and writing the one shared state map. sendCode stores a random
 * six-digit code per mobile and counts sends. checkCode accepts only that stored code and then
 * removes it, so a code works once and a newer send replaces it. loginInfo gives a mobile a guid
 * the first time it is seen, and masked hides digits of the number and ID. Calling load() first
 * initialises the object, which runs init and registers the handlers.
 */
object UserLoginActions {

    @Suppress("UNCHECKED_CAST")
    private fun map(state: MutableMap<String, Any?>, key: String) =
        state.getOrPut(key) { HashMap<String, Any?>() } as MutableMap<String, Any?>

    private fun mobileOf(request: Map<String, Any?>) = request["mobile"]?.toString().orEmpty()

    /** Sends a fresh 6-digit code to [mobile], within the limit. */
    private fun sendCode(mobile: String, state: MutableMap<String, Any?>) {
        if (mobile.length != 11) throw GatewayStandIn.Failure(101, "手机号格式错误")
        val sent = map(state, "smsSent")
        val count = (sent[mobile] as Int?) ?: 0
        if (count >= ((state["smsLimit"] as Int?) ?: 5)) throw GatewayStandIn.Failure(105, "发送次数过多")
        sent[mobile] = count + 1
        map(state, "smsCodes")[mobile] = (100000 + (Math.random() * 900000).toInt()).toString()
    }

    private fun loginInfo(mobile: String, state: MutableMap<String, Any?>): Map<String, Any?> {
        val users = map(state, "users")
        val first = !users.containsKey(mobile)
        val guid = users.getOrPut(mobile) { "guid-${users.size + 1}" }
        return mapOf("guid" to guid, "token" to "token-$guid-${System.nanoTime()}", "ticket" to "ticket-$guid",
            "mobile" to mobile, "userFirstLogin" to first)
    }

    private fun checkCode(request: Map<String, Any?>, state: MutableMap<String, Any?>, mobile: String) {
        val code = request["code"]?.toString()
        if (code == null || map(state, "smsCodes")[mobile] != code) throw GatewayStandIn.Failure(107, "验证码错误")
        map(state, "smsCodes").remove(mobile)
    }

    init {
        GatewayStandIn.register("user.account.sendCode") { request, state ->
            val mobile = mobileOf(request)
            @Suppress("UNCHECKED_CAST")
            val swipe = state["swipeRequired"] as Collection<String>?
            if (swipe != null && mobile in swipe) {
                mapOf("ok" to false, "imageStatus" to 1)
            } else {
                sendCode(mobile, state)
                mapOf("ok" to true)
            }
        }
        GatewayStandIn.register("user.account.checkSwipeCaptcha") { request, state ->
            val x = (request["xOffset"] as Number?)?.toInt() ?: -1
            if (Math.abs(x - ((state["swipeX"] as Int?) ?: 100)) > 5) throw GatewayStandIn.Failure(107, "验证未通过")
            sendCode(mobileOf(request), state)
            null
        }
        GatewayStandIn.register("user.account.voiceCode") { request, state ->
            sendCode(mobileOf(request), state)
            null
        }
        GatewayStandIn.register("user.account.login") { request, state ->
            val mobile = mobileOf(request)
            checkCode(request, state, mobile)
            loginInfo(mobile, state)
        }
        GatewayStandIn.register("user.account.changeMobile") { request, state ->
            val mobile = mobileOf(request)
            checkCode(request, state, mobile)
            state["boundMobile"] = mobile
            mapOf("token" to "token-rebind-${System.nanoTime()}", "mobile" to mobile)
        }
        GatewayStandIn.register("user.account.bindMobileForOffLine") { request, state ->
            val mobile = mobileOf(request)
            checkCode(request, state, mobile)
            @Suppress("UNCHECKED_CAST")
            if (mobile in (state["occupiedMobiles"] as Collection<String>? ?: emptyList())) throw GatewayStandIn.Failure(7002, "手机号已被占用")
            @Suppress("UNCHECKED_CAST")
            if (mobile in (state["rebindOnWeb"] as Collection<String>? ?: emptyList())) throw GatewayStandIn.Failure(7003, "请确认换绑")
            state["boundMobile"] = mobile
            mapOf("token" to "token-offline-${request["encryptUid"]}", "mobile" to mobile)
        }
        GatewayStandIn.register("user.account.checkOldMobile") { request, state ->
            checkCode(request, state, mobileOf(request))
            null
        }
        // Account recovery: "idCards" (mobile -> ID card number of the real-named account).
        GatewayStandIn.register("user.account.desensitization") { request, state ->
            map(state, "idCards").filterValues { it == request["personalNumber"] }.keys.map { masked(it, state) }
        }
        GatewayStandIn.register("user.account.desensitizationByPhone") { request, state ->
            listOfNotNull(mobileOf(request).takeIf { map(state, "users").containsKey(it) }?.let { masked(it, state) })
        }
        GatewayStandIn.register("user.account.checkIdCardInfoMatch") { request, state ->
            if (map(state, "idCards")[mobileOf(request)] != request["cardId"]) throw GatewayStandIn.Failure(101, "身份信息不匹配")
            null
        }
        GatewayStandIn.register("user.account.loginFaceAuthInfo") { request, _ ->
            mapOf("faceOrderId" to "face-${mobileOf(request)}", "authInfo" to "{}")
        }
        GatewayStandIn.register("user.account.rebindMobile") { request, state ->
            val mobile = mobileOf(request)
            checkCode(request, state, mobile)
            @Suppress("UNCHECKED_CAST")
            if (mobile in (state["occupiedMobiles"] as Collection<String>? ?: emptyList())) throw GatewayStandIn.Failure(100, "手机号已被其他账号使用")
            val old = request["oldMobile"]?.toString()
            val users = map(state, "users")
            if (old != null && users.containsKey(old)) users[mobile] = users.remove(old)
            loginInfo(mobile, state)
        }
        // Cancelling an account while signed out: "cancelApplied" (numbers asked for).
        GatewayStandIn.register("user.account.cancelApply") { request, state ->
            val mobile = mobileOf(request)
            if (!map(state, "users").containsKey(mobile)) throw GatewayStandIn.Failure(101, "该手机号未注册")
            map(state, "cancelApplied")[mobile] = true
            null
        }
    }

    private fun masked(mobile: String, state: MutableMap<String, Any?>) = mapOf(
        "encryptUid" to "enc-${map(state, "users")[mobile]}", "mobilePhone" to mobile.replaceRange(3, 7, "****"),
        "personalId" to map(state, "idCards")[mobile]?.toString()?.replaceRange(6, 14, "********"),
        "certStatus" to if (map(state, "idCards").containsKey(mobile)) 1 else 0, "userStatus" to 0)

    fun load() = Unit
}
