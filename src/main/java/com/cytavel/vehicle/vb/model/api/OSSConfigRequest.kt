package com.cytavel.vehicle.vb.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.vehicle.vb.model.VBApiModel

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 获取OSS配置请求
 */
@ActionValue("ph.voice.broadcast.oss.config.get")
@JsonIgnoreProperties(ignoreUnknown = true)
class OSSConfigRequest : VBApiModel()
