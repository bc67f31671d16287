/*
 * Response of the node voice lookup, with gray result, node and trace id, and a list of voices.
 */
package com.cytavel.vehicle.vb.model.entity

class NodeVoicesEntity {
  /**
   * 灰度结果
   */
  var grayResult: Boolean? = null

  /**
   * 结点名称
   */
  var nodeCode: String? = null

  /**
   * 响应对应的traceId
   */
  var traceId: String? = null

  /**
   * 语音集合
   */
  var broadCastVoiceDtoList: List<BroadCastVoiceDto>? = null

  /**
   * One voice item, with the same code, text, type and expiry fields that VoiceFileEntity stores.
   */
  class BroadCastVoiceDto {
    /**
     * 语音资源编号
     */
    var voiceCode: String? = null

    /**
     * 语音播报文本
     */
    var tts: String? = null

    /**
     * 语音资源类型
     */
    var type: Int? = null

    /**
     * 语音内容过期时间
     */
    var expireTime: Long? = null
  }
}
