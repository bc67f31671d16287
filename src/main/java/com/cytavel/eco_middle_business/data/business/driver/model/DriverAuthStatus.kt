package com.cytavel.eco_middle_business.data.business.driver.model

/**
 * Codes have gaps (3 and 6–10 are unused). Negative codes mark states outside the audit, such as
 * errors or no login.
 */
object DriverAuthStatus {
    const val DRIVER_AUDIT_ERROR = -20 //接口错误
    const val DRIVER_AUDIT_NONE = -1 //未提交实名认证
    const val DRIVER_AUDIT_CHECKING = 0 //审核中
    const val DRIVER_AUDIT_SUCCESS = 1 //已通过
    const val DRIVER_AUDIT_FAIL = 2 //已拒绝
    const val DRIVER_AUDIT_REGISTER = 4 //尚未注册
    const val DRIVER_AUDIT_FAST_SUCCESS = 5 //已通过 加驾资料提交后的临时状态
    const val DRIVER_AUDIT_POST_SUCCESS = 11 //已通过 仅实名认证失败
    const val DRIVER_NO_LOGIN = -2 //未登录
}
