package com.cytavel.userbundle.business.orderlist.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * An order row of the list (itemType 0), a perception entrance (1), or the empty-list row
 * (EMPTY_TYPE). Times are epoch milliseconds; createTime comes as text.
 */
data class Order(
    var orderId: String? = null,
    var businessType: Int = 0,
    var businessText: String? = null,
    var statusText: String? = null,
    var statusColor: String? = null,
    var money: String? = null,
    var otherMoney: String = "",
    var payExplanation: String = "",
    var remark: String? = null,
    var createTime: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    var orderDetail: List<OrderContentItem>? = null,
    var tags: List<OrderTag>? = null,
    var businessParams: Map<String?, Any?>? = null,
    var sceneName: String? = null,
    var showContext: String? = null,
    var skipUrl: String? = null,
    override var itemType: Int = 0
) : MultiItemEntity, Serializable {

    companion object {
        const val EMPTY_TYPE = -99999

        /** The list shown before any load: one empty-list row. */
        @JvmStatic
        fun createEmptyList(): MutableList<Order> = mutableListOf(Order(itemType = EMPTY_TYPE))
    }
}
