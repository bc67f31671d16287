/*
 * The safety centre's and the eco business's actions, on the backend stand-in (GatewayStandIn).
 * State keys: "emergencyContacts" (the user's contact list as the app last saved it, AES-encrypted
 * JSON text), "openCities" (city codes where eco rides run), "openCityVersion", "driverAuditStatus"
 * (the driver's eco audit status, default 0), "auditChecks" (how often it was asked), "audioConfig" (the recording
 * limits), "recordStatus" (the last record status per order), "ossToken" (the OSS upload credentials, none by
 * default), "audioReports" (reported audio segments), "tcpFeedback" (answers to check-upload pushes),
 * "securityCenter" (the pre-trip security centre page), "recordAuth" (the recording consent page, none by default:
 * no page to show), "soundAuthStatus" (the user's recording consent), "safeGuarantee" (the trip guarantee panel),
 * "autoShare" (the auto trip-share schedule), "policeCalls" (one-key police calls as saved), "carCertAnswers" (the
 * plate-video check answers, given in turn, the last one kept), "carCertChecks" (the plate-video checks as asked) and
 * "policeSms" (the police-call texts to the emergency contacts as asked), "shareConfig" (the trip-share link and
 * picture) and "journeys" (passenger journey details by order guid).
 */
package com.cytavel.backend

object SafetyActions {
    init {
        GatewayStandIn.register("taxi.onlinecar.getEmergencyContacts") { _, state -> state["emergencyContacts"] }
        GatewayStandIn.register("taxi.onlinecar.updateEmergencyContacts") { request, state ->
            state["emergencyContacts"] = request["contacts"]
            true
        }
        GatewayStandIn.register("taxi.common.config") { _, state -> mapOf("openCityVersion" to state["openCityVersion"]) }
        // With the open-city key: the whole list; with a city code: whether eco rides run there.
        GatewayStandIn.register("taxi.common.openCity") { request, state ->
            val cities = (state["openCities"] as? List<*>).orEmpty()
            if (request["key"] == "taxiStartOpenCity") {
                mapOf("openCities" to mapOf("taxiStartOpenCity" to cities.map { mapOf("cityCode" to it) }))
            } else {
                mapOf("open" to (request["cityCode"] in cities))
            }
        }
        GatewayStandIn.register("hitch.driver.auditStatusFinal") { _, state ->
            state["auditChecks"] = (state["auditChecks"] as? Int ?: 0) + 1
            mapOf("economicAuditInfo" to mapOf("auditStatus" to (state["driverAuditStatus"] ?: 0)),
                "hitchAuditInfo" to state["hitchAuditStatus"]?.let { mapOf("auditStatus" to it) })
        }
    }

    init {
        GatewayStandIn.register("platform.safe.audioConfig") { _, state -> state["audioConfig"] ?: emptyMap<String, String>() }
        GatewayStandIn.register("platform.safe.submitRecordStatus") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val map = state.getOrPut("recordStatus") { mutableMapOf<Any?, Any?>() } as MutableMap<Any?, Any?>
            map[request["orderGuid"]] = request["status"]
            true
        }
        GatewayStandIn.register("platform.safe.getOssToken") { _, state -> state["ossToken"] }
        GatewayStandIn.register("hitch.safe.reportAudioRecords") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("audioReports") { mutableListOf<Any?>() } as MutableList<Any?>).addAll(request["records"] as List<*>)
            mapOf("title" to "reported", "content" to "")
        }
        GatewayStandIn.register("platform.safe.tcpFeedback") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("tcpFeedback") { mutableListOf<Any?>() } as MutableList<Any?>).add(request["feedback"])
            null
        }
    }

    init {
        GatewayStandIn.register("taxi.ecosafe.securityCenterTips") { _, state -> state["securityCenter"] }
        GatewayStandIn.register("platform.safe.recordAuthorize") { _, state -> state["recordAuth"] }
        GatewayStandIn.register("platform.safe.getRecordStatus") { _, state -> mapOf("soundAuthStatus" to state["soundAuthStatus"]) }
        GatewayStandIn.register("platform.safe.guarantee") { _, state -> state["safeGuarantee"] }
        GatewayStandIn.register("taxi.safe.saveCallPoliceInfo") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("policeCalls") { mutableListOf<Any?>() } as MutableList<Any?>).add(request)
            true
        }
        GatewayStandIn.register("taxi.usercenter.autoshare.info") { _, state -> state["autoShare"] }
        // Only the group the request names (its status set) changes.
        GatewayStandIn.register("taxi.usercenter.autoshare.update") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val share = state.getOrPut("autoShare") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
            for (group in listOf("cross", "inner")) {
                if (request["${group}Status"] != null) {
                    for (k in listOf("Status", "StartTime", "EndTime")) share[group + k] = request[group + k]
                }
            }
            true
        }
    }

    init {
        GatewayStandIn.register("auxiliary.economic.autoshare.shareConfigs") { _, state -> state["shareConfig"] }
        GatewayStandIn.register("taxi.passenger.journeyDetail") { request, state ->
            (state["journeys"] as? Map<*, *>)?.get(request["orderGuid"])
        }
        GatewayStandIn.register("taxi.safe.pax.sendSms") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("policeSms") { mutableListOf<Any?>() } as MutableList<Any?>).add(request)
            null
        }
        GatewayStandIn.register("platform.safe.getVideoOssToken") { _, state -> state["ossToken"] }
        GatewayStandIn.register("platform.safe.carCert.check") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("carCertChecks") { mutableListOf<Any?>() } as MutableList<Any?>).add(request)
            @Suppress("UNCHECKED_CAST")
            val answers = state["carCertAnswers"] as? MutableList<Any?>
            if (answers.isNullOrEmpty()) null else if (answers.size > 1) answers.removeAt(0) else answers[0]
        }
    }

    fun load() = Unit
}
