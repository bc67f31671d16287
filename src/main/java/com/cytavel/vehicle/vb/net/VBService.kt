/*
 * Retrofit interface for four voice broadcast calls; each POSTs its request object as the body and
 * returns a Call of HiResponse, which VBRepo awaits.
 */
package com.cytavel.vehicle.vb.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehicle.vb.model.api.NodeResAckRequest
import com.cytavel.vehicle.vb.model.api.NodeVoicesRequest
import com.cytavel.vehicle.vb.model.api.OSSConfigRequest
import com.cytavel.vehicle.vb.model.api.VoiceFileRequest
import com.cytavel.vehicle.vb.model.entity.NodeResAckEntity
import com.cytavel.vehicle.vb.model.entity.NodeVoicesEntity
import com.cytavel.vehicle.vb.model.entity.OSSConfigEntity
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * Every body is a VBApiModel subclass, so it also carries the location and city codes;
 * postVoiceFile's reply maps straight onto VoiceFileEntity, the class stored in voice_file.
 */
interface VBService {

  /**
   * 语音结点信息获取
   */
  @MustLogin
  @POST
  fun postNodeVoices(@Body nodeVoicesRequest: NodeVoicesRequest): Call<HiResponse<NodeVoicesEntity>>

  /**
   * 获取OSS配置请求
   */
  @MustLogin
  @POST
  fun postOSSConfig(@Body ossConfigRequest: OSSConfigRequest): Call<HiResponse<OSSConfigEntity>>

  /**
   * 语音结点点播结果上报
   */
  @MustLogin
  @POST
  fun postNodeResAck(@Body nodeResAckRequest: NodeResAckRequest): Call<HiResponse<NodeResAckEntity>>

  /**
   * 点播语音文件
   */
  @MustLogin
  @POST
  fun postVoiceFile(@Body request: VoiceFileRequest): Call<HiResponse<VoiceFileEntity>>
}
