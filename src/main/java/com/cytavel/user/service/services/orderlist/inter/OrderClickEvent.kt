package com.cytavel.user.service.services.orderlist.inter

/** What the user did to an order row that a business handles. */
enum class OrderClickEvent {
    ITEM_CLICK
}
