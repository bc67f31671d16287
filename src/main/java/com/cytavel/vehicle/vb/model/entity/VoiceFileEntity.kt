/*
 * Row of the voice_file table, holding a voice's metadata along with its OSS object name and
 * public OSS link.
 */
package com.cytavel.vehicle.vb.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "voice_file")
class VoiceFileEntity {

  /**
   * Room assigns the id when a row is inserted with 0.
   */
  @PrimaryKey(autoGenerate = true)
  var id: Long = 0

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

  /**
   * 语音资源名称
   */
  var name: String? = null

  /**
   * oss文件名称
   */
  var ossObjectName: String? = null

  /**
   * 外网oss链接
   */
  var ossUrl: String? = null
}
