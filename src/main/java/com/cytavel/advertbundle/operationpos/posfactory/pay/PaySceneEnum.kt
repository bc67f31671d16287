package com.cytavel.advertbundle.operationpos.posfactory.pay

/** The pay result pages that carry a banner; [index] is the scene the gateway is asked for. */
enum class PaySceneEnum(val index: Int, val title: String) {
    BALANCE_RECHARGE(1, "充值成功"),
    BALANCE_WITHDRAWAL(2, "余额提现成功"),
    RED_PACKET_WITHDRAWAL(3, "红包提现成功"),
    SWITCH_TO_BALANCE(4, "红包转余额成功")
}
