/*
 * The vehicle platform's actions on the backend stand-in (GatewayStandIn): the hitch sync inbox.
 * State keys: "syncInbox" (list of entries, maps with syncId, cmdName, bizCode, syncType,
 * syncContent, ...), "syncAcks" (syncId -> last acked status), "syncPulls" (pull count),
 * "syncPullFailures" (pulls still to answer with an error).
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

    fun load() = Unit
}
