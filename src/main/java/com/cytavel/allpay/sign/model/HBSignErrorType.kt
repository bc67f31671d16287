/*
 * Each entry pairs a negative code with the message passed to a sign failure callback.
 */
package com.cytavel.allpay.sign.model

/** Why a sign flow failed. */
enum class HBSignErrorType(val errorCode: Int, val errorMsg: String) {
    NOT_SUPPORT(-3001, "暂不支持该签约方式"),
    NOT_LOGIN(-1002, "用户未登录"),
    RES_DATA_EMPTY(-3002, "未查询到签约结果"),
    UNKNOWN_ERROR(-3000, "签约失败")
}
