/*
 * Suspending entry points for the voice broadcast backend. Each function passes its request model
 * to the matching VBService call and suspends on await until the HiResponse arrives, so callers
 * must run it inside a coroutine. Requests that extend VBApiModel already hold location and city
 * codes.
 */
package com.cytavel.vehicle.vb.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.vehicle.vb.model.api.NodeResAckRequest
import com.cytavel.vehicle.vb.model.api.NodeVoicesRequest
import com.cytavel.vehicle.vb.model.api.OSSConfigRequest
import com.cytavel.vehicle.vb.model.api.VoiceFileRequest
import com.cytavel.vehicle.vb.model.entity.NodeResAckEntity
import com.cytavel.vehicle.vb.model.entity.NodeVoicesEntity
import com.cytavel.vehicle.vb.model.entity.OSSConfigEntity
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity

/**
 * Every function asks VBNetClient for a new VBService proxy rather than keeping one, and returns
 * the HiResponse as awaited, without checking or unwrapping it here.
 */
object VBRepo {

    /**
     * 语音结点信息获取
     */
    suspend fun requestNodeVoices(nodeVoicesRequest: NodeVoicesRequest): HiResponse<NodeVoicesEntity> =
        VBNetClient.getVBService().postNodeVoices(nodeVoicesRequest).await()

    /**
     * 获取OSS配置请求
     */
    suspend fun requestOSSConfig(ossConfigRequest: OSSConfigRequest): HiResponse<OSSConfigEntity> =
        VBNetClient.getVBService().postOSSConfig(ossConfigRequest).await()

    /**
     * 结点语音点播结果上报
     */
    suspend fun requestNodeResAck(nodeResAckRequest: NodeResAckRequest): HiResponse<NodeResAckEntity> =
        VBNetClient.getVBService().postNodeResAck(nodeResAckRequest).await()

    /**
     * 点播语音文件
     */
    suspend fun requestVoiceFile(request: VoiceFileRequest): HiResponse<VoiceFileEntity> =
        VBNetClient.getVBService().postVoiceFile(request).await()
}
