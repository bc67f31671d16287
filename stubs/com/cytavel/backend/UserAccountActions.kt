/*
 * The user centre's account actions, on the backend stand-in (GatewayStandIn). State keys:
 * "ownerName"/"ownerIdCard" (the verified owner, default none), "accountKinds" (the kinds offered,
 * default ALIPAY and BANK), "boundAccounts" (list of maps guid/account/bindingCardType/name),
 * "protocolChange" (the changed agreement: map describe/url/guid/startTime/name, until agreed to),
 * "protocolAgreed" (guids agreed to); real name: "identities" (ID number -> name on record),
 * "faceRequired" (a face check is asked for first), "faceOrders" (requests for a face order),
 * "certifiedName" (the name certified); feedback: "feedbackBusinesses" (list of maps type/name/commonType,
 * default bike and hitch), "suggestions" (what was sent), "uploadedImages" (count).
 */
package com.cytavel.backend

object UserAccountActions {

    @Suppress("UNCHECKED_CAST")
    private fun bound(state: MutableMap<String, Any?>) =
        state.getOrPut("boundAccounts") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    init {
        GatewayStandIn.register("user.account.bindTypeList") { _, state ->
            mapOf("paymentInstitutionClassifications" to (state["accountKinds"] ?: listOf("ALIPAY", "BANK")), "aliPayMsg" to state["aliPayMsg"])
        }
        GatewayStandIn.register("user.account.bindCardInfo") { _, state ->
            mapOf("name" to state["ownerName"], "idCard" to state["ownerIdCard"])
        }
        GatewayStandIn.register("user.account.aliPreVerify") { request, _ ->
            mapOf("authParams" to "account=${request["account"]}", "verifyId" to "verify-${request["account"]}")
        }
        // A bank card is 16 to 19 digits; Alipay binds only with its auth code when one is asked for.
        GatewayStandIn.register("user.account.bindCard") { request, state ->
            val account = request["account"]?.toString().orEmpty()
            val kind = request["bindingCardType"]?.toString()
            if (kind == "BANK" && (account.length !in 16..19 || !account.all(Char::isDigit))) throw GatewayStandIn.Failure(3001, "银行卡号有误")
            if (bound(state).any { it["account"] == account }) throw GatewayStandIn.Failure(3002, "账户已绑定")
            bound(state).add(mapOf("guid" to "card-${bound(state).size + 1}", "account" to account, "bindingCardType" to kind, "name" to null))
            null
        }
        GatewayStandIn.register("user.account.bindChannelList") { _, state ->
            mapOf("payAccountList" to bound(state), "aliPayNeedAuthSwitch" to true, "bindingBankCardSwitch" to true)
        }
        GatewayStandIn.register("user.account.unbindCard") { request, state ->
            if (!bound(state).removeAll { it["guid"] == request["cardGuid"] }) throw GatewayStandIn.Failure(3003, "账户不存在")
            null
        }
        GatewayStandIn.register("user.protocol.change") { _, state -> state["protocolChange"] }
        GatewayStandIn.register("user.protocol.confirm") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val change = state["protocolChange"] as Map<String, Any?>?
            if (change?.get("guid") != request["guid"]) throw GatewayStandIn.Failure(3004, "协议已变更")
            state["protocolChange"] = null
            (state.getOrPut("protocolAgreed") { ArrayList<Any?>() } as MutableList<Any?>).add(request["guid"])
            null
        }
        GatewayStandIn.register("user.account.sysCheck") { request, state -> certify(request, state, 2018) }
        GatewayStandIn.register("user.account.oldSysCheck") { request, state -> certify(request, state, null) }
        GatewayStandIn.register("user.account.autonymRename") { request, state ->
            if (state["faceRequired"] == true) throw GatewayStandIn.Failure(2019, "需人脸验证")
            state["certifiedName"] = request["realName"]
            null
        }
        GatewayStandIn.register("user.account.faceAuthInfo") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val orders = state.getOrPut("faceOrders") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
            orders.add(request)
            mapOf("faceOrderId" to "face-${orders.size}", "authInfo" to "{}")
        }
        GatewayStandIn.register("user.account.confirmSysCheck") { request, state ->
            state["faceRequired"] = false
            certify(request, state, null)
        }
        GatewayStandIn.register("user.account.renameConfirmSysCheck") { request, state ->
            state["certifiedName"] = request["realName"]
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun businesses(state: MutableMap<String, Any?>) = state["feedbackBusinesses"] as List<Map<String, Any?>>? ?: listOf(
        mapOf("type" to 1, "name" to "单车", "commonType" to listOf("开锁", "计费", "车辆故障", "其他")),
        mapOf("type" to 2, "name" to "顺风车", "commonType" to listOf("接单", "安全")))

    init {
        GatewayStandIn.register("user.feedback.businessList") { _, state -> businesses(state) }
        GatewayStandIn.register("user.feedback.businessDetail") { request, state ->
            businesses(state).firstOrNull { it["type"] == request["businessType"] } ?: throw GatewayStandIn.Failure(4001, "业务不存在")
        }
        GatewayStandIn.register("user.feedback.uploadImage") { request, state ->
            if (request["image"]?.toString().isNullOrEmpty()) throw GatewayStandIn.Failure(4002, "图片为空")
            val n = ((state["uploadedImages"] as Int?) ?: 0) + 1
            state["uploadedImages"] = n
            mapOf("url" to "https://img.stand-in/$n.jpg")
        }
        GatewayStandIn.register("user.feedback.submit") { request, state ->
            if (request["content"].toString().length < 4) throw GatewayStandIn.Failure(4003, "内容过短")
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("suggestions") { ArrayList<Any?>() } as MutableList<Any?>).add(request)
            null
        }
    }

    /** The name must be the one on record for the ID number; [faceCode] when a face check comes first. */
    private fun certify(request: Map<String, Any?>, state: MutableMap<String, Any?>, faceCode: Int?): Any? {
        if (faceCode != null && state["faceRequired"] == true) throw GatewayStandIn.Failure(faceCode, "需人脸验证")
        @Suppress("UNCHECKED_CAST")
        val identities = state["identities"] as Map<String, Any?>? ?: emptyMap()
        if (identities[request["cardNo"]] != request["realName"]) throw GatewayStandIn.Failure(2001, "姓名与身份证号不一致")
        state["certifiedName"] = request["realName"]
        return null
    }

    fun load() = Unit
}
