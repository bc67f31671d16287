package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * The class is Serializable, so any value put into extras must also be serializable.
 */
class PayModel : Serializable {

  var businessType = "" //业务类型
  var scene = ""        //拉取渠道的场景
  var amount = ""       //总金额
  var orders: List<OrderInfoBean>? = null         //需要的订单
  var useClientBizType = "N"      // 是否使用业务线接口参数的值 ，默认不使用

  var extras = HashMap<String, Any>()   // 额外字段
}
