/*
 * The risk gateway's submit-then-query face video check (OriginalProcessApi, the second in-house face
 * screen HelloFaceVerifyActP) on the backend stand-in (GatewayStandIn). State keys: "faceProcesses"
 * (bizSeq -> the submitted request, in order), "faceAuthStatus" (the verdict on a video, 1 passed,
 * the default).
 */
package com.cytavel.backend

object FaceProcessActions {

    @Suppress("UNCHECKED_CAST")
    fun processes(state: MutableMap<String, Any?>) =
        state.getOrPut("faceProcesses") { LinkedHashMap<String, Map<String, Any?>>() } as MutableMap<String, Map<String, Any?>>

    init {
        // A submission needs its transaction, the encrypted video and its wrapped key.
        GatewayStandIn.register("risk.face.submitProcess") { request, state ->
            val ext = request["extInfo"] as? Map<*, *>
            if (request["transactionId"] == null || ext?.get("videoStr")?.toString().isNullOrEmpty() ||
                ext?.get("userEncryptAESKey")?.toString().isNullOrEmpty()) {
                throw GatewayStandIn.Failure(400, "no video")
            }
            val processes = processes(state)
            val bizSeq = "${request["transactionId"]}-${processes.size + 1}"
            processes[bizSeq] = request
            mapOf("bizSeq" to bizSeq)
        }
        GatewayStandIn.register("risk.face.queryProcess") { request, state ->
            if (request["bizSeq"] !in processes(state)) throw GatewayStandIn.Failure(404, "no such process")
            mapOf("authStatus" to (state["faceAuthStatus"] ?: 1))
        }
    }

    fun load() = Unit
}
