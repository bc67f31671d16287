package com.cytavel.userbundle.business.orderlist.model

import java.io.Serializable

/** One line of an order row's content: an icon and a text, either of which may be blank. */
data class OrderContentItem(var icon: String = "", var text: String = "") : Serializable {
    fun isEmpty(): Boolean = icon.isEmpty() && text.isEmpty()
}
