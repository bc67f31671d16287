/*
 * The user centre's certification-page actions on the backend stand-in (GatewayStandIn). State keys:
 * "certName"/"certId" (the certified identity, default none), "certTag" (the chosen certificate's name),
 * "certPhotos" (the photo urls handed in: map front/back), "certModifyError" (code to msg: the identity may
 * not be changed), "certificates" (list of maps name/type; default the resident ID card and the
 * bilingual one); partner auth codes: "authAllowed" (secret ids the user allowed).
 * The image upload itself is DriverAuthActions' "user.account.upload".
 */
package com.cytavel.backend

object UserCertActions {
    private val defaultCertificates = listOf(mapOf("name" to "居民身份证", "type" to 1), mapOf("name" to "双语身份证", "type" to 2))

    @Suppress("UNCHECKED_CAST")
    private fun allowed(state: MutableMap<String, Any?>) = state.getOrPut("authAllowed") { HashSet<String>() } as MutableSet<String>

    init {
        DriverAuthActions.load()
        GatewayStandIn.register("user.account.autonymStatus") { _, state ->
            mapOf("realName" to state["certName"], "personalId" to state["certId"], "tagInfo" to state["certTag"],
                "photoUploaded" to (state["certPhotos"] != null))
        }
        GatewayStandIn.register("user.account.autonymModifyCheck") { _, state ->
            (state["certModifyError"] as? Pair<*, *>)?.let { throw GatewayStandIn.Failure(it.first as Int, it.second as String) }
            null
        }
        GatewayStandIn.register("user.account.certificateTypes") { _, state -> state["certificates"] ?: defaultCertificates }
        GatewayStandIn.register("user.account.selectCertificate") { request, state ->
            val type = (request["type"] as Number).toInt()
            @Suppress("UNCHECKED_CAST")
            val chosen = (state["certificates"] as? List<Map<String, Any?>> ?: defaultCertificates).firstOrNull { it["type"] == type }
                ?: throw GatewayStandIn.Failure(400, "unknown certificate")
            state["certTag"] = chosen["name"]
            null
        }
        // A check answers what the card says (the certified identity); a hand-in keeps the urls.
        GatewayStandIn.register("user.account.certificatePhoto") { request, state ->
            if (request["frontUrl"] == null || request["backUrl"] == null) throw GatewayStandIn.Failure(400, "both sides needed")
            if (request["check"] != true) state["certPhotos"] = mapOf("front" to request["frontUrl"], "back" to request["backUrl"])
            mapOf("frontUrl" to request["frontUrl"], "backUrl" to request["backUrl"], "name" to state["certName"], "idCard" to state["certId"])
        }
        // A partner's code is given once the user has allowed that partner ("authorize").
        GatewayStandIn.register("user.account.authCode") { request, state ->
            val secretId = request["secretId"].toString()
            if (request["authorize"] == true) allowed(state).add(secretId)
            if (secretId in allowed(state)) mapOf("needAuth" to false, "authCode" to "code-$secretId-${request["accessLevel"]}")
            else mapOf("needAuth" to true)
        }
    }

    fun load() = Unit
}
