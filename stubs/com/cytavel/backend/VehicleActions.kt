/*
 * The vehicle platform's actions on the backend stand-in (GatewayStandIn): the hitch sync inbox,
 * voice broadcast and trip comments.
 * State keys: "syncInbox" (list of entries, maps with syncId, cmdName, bizCode, syncType,
 * syncContent, ...), "syncAcks" (syncId -> last acked status), "syncPulls" (pull count),
 * "syncPullFailures" (pulls still to answer with an error); "voiceNodes" (nodeCode -> node with
 * traceId and broadCastVoiceDtoList), "voiceFiles" (voiceCode -> voice file), "voiceAcks" (acks
 * received), "voiceOssConfig" (the voice files' storage credentials and bucket, none by default);
 * "commentTags" (per score: score, commentDescription, tags), "comments" (saved comments
 * by "passengerJourneyId-driverJourneyId-commentType"); "positionFrequency" (the frequency config answered, unset:
 * an error), "positionUploads" (position reports received: action, productType, array),
 * "positionUploadFailures" (reports still to answer with an error); "touchOperations" (page message clicks and
 * closes reported), "touchStatuses" (msgId -> last status reported);
 * "vehicleConfig" (the vehicle main config answered, unset: an error), "vehicleConfigRequests" (its request count),
 * "businessCityOpen" (cityCode -> business type -> open); "reviewAnswers" (public-review answers received).
 */
package com.cytavel.backend

object VehicleActions {
    const val SYNC_PAGE_SIZE = 10

    @Suppress("UNCHECKED_CAST")
    fun inbox(state: MutableMap<String, Any?>) =
        state.getOrPut("syncInbox") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    fun acks(state: MutableMap<String, Any?>) =
        state.getOrPut("syncAcks") { LinkedHashMap<Long, String>() } as MutableMap<Long, String>

    private fun Any?.asLong() = (this as? Number)?.toLong() ?: this?.toString()?.toLongOrNull() ?: 0L

    init {
        // A page of the entries after lastSyncId not yet consumed (acked 30), in syncId order.
        GatewayStandIn.register("hitch.sync.pullSyncInbox") { request, state ->
            state["syncPulls"] = (state["syncPulls"] as? Int ?: 0) + 1
            val failures = state["syncPullFailures"] as? Int ?: 0
            if (failures > 0) {
                state["syncPullFailures"] = failures - 1
                throw GatewayStandIn.Failure(500, "sync inbox unavailable")
            }
            val after = request["lastSyncId"].asLong()
            val waiting = inbox(state).filter { it["syncId"].asLong() > after && acks(state)[it["syncId"].asLong()] != "30" }
                .sortedBy { it["syncId"].asLong() }
            mapOf("totalCount" to waiting.size, "syncInboxDTOList" to waiting.take(SYNC_PAGE_SIZE))
        }
        GatewayStandIn.register("hitch.sync.ackSyncInbox") { request, state ->
            (request["ackParams"] as? List<*>)?.forEach {
                val ack = it as Map<*, *>
                acks(state)[ack["syncId"].asLong()] = ack["syncStatus"].toString()
            }
            true
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun map(state: MutableMap<String, Any?>, key: String) =
        state.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    fun list(state: MutableMap<String, Any?>, key: String) =
        state.getOrPut(key) { ArrayList<Any?>() } as MutableList<Any?>

    private fun commentKey(request: Map<String, Any?>) =
        "${request["passengerJourneyId"]}-${request["driverJourneyId"]}-${request["commentType"]}"

    private val defaultTags = (1..5).map { score ->
        mapOf("score" to score, "commentDescription" to "score $score",
            "tags" to (1..4).map { mapOf("tagText" to "tag $score.$it") })
    }

    init {
        GatewayStandIn.register("ph.voice.broadcast.node.voices.get") { request, state ->
            map(state, "voiceNodes")[request["nodeCode"].toString()] ?: mapOf("grayResult" to true, "broadCastVoiceDtoList" to emptyList<Any>())
        }
        GatewayStandIn.register("ph.voice.broadcast.voice.file.get") { request, state ->
            map(state, "voiceFiles")[request["code"].toString()] ?: throw GatewayStandIn.Failure(404, "no voice ${request["code"]}")
        }
        GatewayStandIn.register("ph.voice.broadcast.oss.config.get") { _, state -> state["voiceOssConfig"] }
        GatewayStandIn.register("ph.voice.broadcast.node.res.ack") { request, state ->
            list(state, "voiceAcks").add(mapOf("nodeCode" to request["nodeCode"], "traceId" to request["traceId"],
                "res" to request["res"], "voiceCode" to request["voiceCode"]))
            null
        }
        GatewayStandIn.register("hitch.comment.getTag") { _, state -> state["commentTags"] ?: defaultTags }
        // One comment per journey pair and side: a second one is refused.
        GatewayStandIn.register("hitch.comment.addComment") { request, state ->
            val comments = map(state, "comments")
            val key = commentKey(request)
            if (key in comments) throw GatewayStandIn.Failure(1001, "already commented")
            comments[key] = request
            true
        }
        GatewayStandIn.register("hitch.comment.getComment") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val saved = map(state, "comments")[commentKey(request)] as? Map<String, Any?> ?: throw GatewayStandIn.Failure(1002, "no comment")
            val score = saved["score"]
            val description = (state["commentTags"] as? List<*> ?: defaultTags).map { it as Map<*, *> }
                .firstOrNull { it["score"] == score }?.get("commentDescription")
            mapOf("score" to score, "comment" to saved["comment"], "commentDescription" to description,
                "isAnonymous" to saved["isAnonymous"],
                "tags" to saved["tag"].toString().split(",").filter { it.isNotEmpty() }.map { mapOf("tagText" to it) })
        }
    }

    init {
        GatewayStandIn.register("taxi.safe.position.getPositionFrequencyConfig") { _, state ->
            state["positionFrequency"] ?: throw GatewayStandIn.Failure(500, "no frequency config")
        }
        listOf("hitch.driver.recordPosition", "taxi.driver.recordPosition",
            "hitch.driver.recordNoJoueryPosition", "taxi.driver.recordNoJoueryPosition").forEach { action ->
            GatewayStandIn.register(action) { request, state ->
                val failures = state["positionUploadFailures"] as? Int ?: 0
                if (failures > 0) {
                    state["positionUploadFailures"] = failures - 1
                    throw GatewayStandIn.Failure(500, "position report refused")
                }
                list(state, "positionUploads").add(mapOf("action" to action, "productType" to request["productType"], "array" to request["array"]))
                mapOf("code" to 0, "msg" to "")
            }
        }
    }

    init {
        GatewayStandIn.register("hitch.touch.reportMessageOperation") { request, state ->
            list(state, "touchOperations").add(mapOf("msgId" to request["msgId"], "operationType" to request["operationType"],
                "msgBizCode" to request["msgBizCode"], "buttonType" to request["buttonType"]))
            true
        }
        GatewayStandIn.register("hitch.touch.updateMessageStatus") { request, state ->
            map(state, "touchStatuses")[request["msgId"].toString()] = request["status"]
            true
        }
    }

    init {
        // The vehicle config as set in the state (unset: an error); each request is counted.
        GatewayStandIn.register("hitch.config.vehicleMainConfig") { _, state ->
            state["vehicleConfigRequests"] = (state["vehicleConfigRequests"] as? Int ?: 0) + 1
            state["vehicleConfig"] ?: throw GatewayStandIn.Failure(500, "no vehicle config")
        }
        // The city's business type -> open map (unset: none open).
        GatewayStandIn.register("hitch.config.businessCityOpen") { request, state ->
            map(state, "businessCityOpen")[request["cityCode"].toString()] ?: emptyMap<String, Boolean>()
        }
    }

    init {
        // Each public-review answer is kept as sent.
        GatewayStandIn.register("hitch.publicReview.answer") { request, state ->
            list(state, "reviewAnswers").add(request)
            true
        }
    }

    fun load() = Unit
}
