/*
 * OSS configuration response, with temporary credentials, their expiration and the bucket where
 * voice data is kept.
 */
package com.cytavel.vehicle.vb.model.entity

class OSSConfigEntity {
  /**
   * accessKeyId
   */
  var accessKeyId: String? = null

  /**
   * accessKeySecret
   */
  var accessKeySecret: String? = null

  /**
   * 有效期
   */
  var expiration: String? = null

  /**
   * 安全令牌
   */
  var securityToken: String? = null

  /**
   * 语音数据存放的bucket
   */
  var bucketName: String? = null
}
