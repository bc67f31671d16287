package com.cytavel.vehicle.vb.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.vb.model.VBApiModel

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 结点语音点播结果上报
 */
@ActionValue("ph.voice.broadcast.node.res.ack")
@JsonIgnoreProperties(ignoreUnknown = true)
class NodeResAckRequest : VBApiModel() {
    /** 结点资源编号 **/
    var nodeCode: String? = null

    /** 语音资源编号 **/
    var voiceCode: String? = null

    /** 链路TraceId **/
    var traceId: String? = null

    /** 点播结果 **/
    var res: Int? = null
}
