package com.cytavel.vehicle.vb.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.vb.model.VBApiModel

import java.util.HashMap

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 语音结点信息获取
 */
@ActionValue("ph.voice.broadcast.node.voices.get")
@JsonIgnoreProperties(ignoreUnknown = true)
class NodeVoicesRequest : VBApiModel() {
    /** 结点名称 **/
    var nodeCode: String? = null

    /** 业务扩展参数 **/
    var bizExt: HashMap<String, Any>? = null
}
