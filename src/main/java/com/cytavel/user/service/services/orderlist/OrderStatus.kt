package com.cytavel.user.service.services.orderlist

/** The order list's status tabs: key sent to the server, type the page is opened with, name shown. */
enum class OrderStatus(val key: String, val type: Int, val desc: String) {
    ALL_ORDER("ALL", 0, "全部"),
    UNPAID_ORDER("WAIT_PAY", 1, "待支付"),
    ONGOING_ORDER("IN_PROGRESS", 2, "进行中"),
    FINISH_ORDER("DONE", 3, "已完成")
}
