package com.cytavel.allpay.sign.model

/** Why a Zhima pay-after-use sign failed. */
enum class ZMPayAfterUseError(val errorCode: Int, val errorMsg: String) {
    USER_CANCEL(-1003, "已取消"),
    UNKNOWN_ERROR(-3000, "签约失败")
}
