package com.cytavel.userbundle.business.orderlist.model

import java.io.Serializable

/** A label on an order ("REFUND", ...) with its text and colour. */
data class OrderTag(var tagType: String? = null, var text: String? = null, var textColor: String? = null) : Serializable
