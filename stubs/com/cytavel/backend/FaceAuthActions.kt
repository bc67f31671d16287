/*
 * The risk gateway's face-auth actions (facebundle's AuthRepo: the agreement, the Volcengine keys, a finished
 * check's result and the checks' errors) on the backend stand-in (GatewayStandIn). State keys: "faceAgreementVer"
 * (the face-data agreement in force, default "1"), "faceAgreementSigned" (the version the user agreed to, none at
 * first), "faceTransactions" (transactionId -> what came for it: provider, result, errors), "faceAuthStatus" (the
 * verdict on a finished check: 1 passed; anything else, or none (the default), failed).
 */
package com.cytavel.backend

object FaceAuthActions {

    @Suppress("UNCHECKED_CAST")
    fun transaction(state: MutableMap<String, Any?>, request: Map<String, Any?>): MutableMap<String, Any?> {
        val id = request["transactionId"]?.toString()?.takeIf { it.isNotEmpty() } ?: throw GatewayStandIn.Failure(400, "no transaction")
        val all = state.getOrPut("faceTransactions") { LinkedHashMap<String, MutableMap<String, Any?>>() } as MutableMap<String, MutableMap<String, Any?>>
        return all.getOrPut(id) { HashMap() }
    }

    private fun version(state: MutableMap<String, Any?>) = (state["faceAgreementVer"] ?: "1").toString()

    init {
        // Until the user has agreed to the version in force, the check asks for it first (status 1).
        GatewayStandIn.register("risk.face.authAgreement") { request, state ->
            transaction(state, request)
            val ver = version(state)
            if (state["faceAgreementSigned"]?.toString() == ver) mapOf("status" to 0, "ver" to ver)
            else mapOf("status" to 1, "ver" to ver, "url" to "https://agreements.standin/face-$ver.html", "authItems" to listOf("face"))
        }
        GatewayStandIn.register("risk.face.submitAgreement") { request, state ->
            transaction(state, request)
            if (request["ver"]?.toString() != version(state)) throw GatewayStandIn.Failure(400, "not the agreement in force")
            state["faceAgreementSigned"] = version(state)
            mapOf("status" to 1)
        }
        // The Volcengine check's keys, made for its transaction.
        GatewayStandIn.register("risk.face.volcInit") { request, state ->
            val provider = request["provider"]?.toString().orEmpty()
            if (!provider.contains("VOLC")) throw GatewayStandIn.Failure(400, "not a Volcengine check")
            transaction(state, request)["provider"] = provider
            val id = request["transactionId"]
            mapOf("stsToken" to "sts-$id", "accessKey" to "ak-$id", "secretKey" to "sk-$id", "needVerify" to true,
                "refSource" to false, "data" to mapOf("bytedToken" to "byted-$id", "clientConfig" to "{}"))
        }
        GatewayStandIn.register("risk.face.authCallback") { request, state ->
            val result = request["responseData"] as? Map<*, *>
            if (result.isNullOrEmpty()) throw GatewayStandIn.Failure(400, "no result")
            transaction(state, request)["result"] = result
            if ((state["faceAuthStatus"] as? Number)?.toLong() != 1L) throw GatewayStandIn.Failure(2002, "人脸核验未通过")
            mapOf("authStatus" to 1)
        }
        GatewayStandIn.register("risk.face.reportError") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val errors = transaction(state, request).getOrPut("errors") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
            errors.add(mapOf("code" to request["code"], "desc" to request["desc"], "reason" to request["reason"]))
            null
        }
    }

    fun load() = Unit
}
