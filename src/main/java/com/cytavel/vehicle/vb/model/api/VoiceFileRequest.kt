package com.cytavel.vehicle.vb.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.vb.model.VBApiModel

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 点播语音文件
 */
@ActionValue("ph.voice.broadcast.voice.file.get")
@JsonIgnoreProperties(ignoreUnknown = true)
class VoiceFileRequest : VBApiModel() {
    /** 语音编码 **/
    var code: String? = null
}
