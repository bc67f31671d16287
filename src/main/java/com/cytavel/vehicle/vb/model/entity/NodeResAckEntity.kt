/*
 * Response body of the node result report, carrying only its outcome.
 */
package com.cytavel.vehicle.vb.model.entity

class NodeResAckEntity {
  /**
   * 上报结果
   */
  var result: Boolean? = null
}
