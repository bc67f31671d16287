package com.cytavel.allpay.paycomponent.model.entity

/**
 * The pay channels the gateway names. The codes of ImageConfig's icons and PayTypeListView's
 * constants (001-008, 701) and the two the balance names carry are the gateway's; the tree gives
 * no code for the others, which use their own name.
 */
enum class PayTypeEnum(val channelCode: String, val payTypeName: String, val supportCompose: Boolean = false) {
    ALI_PAY("001", "支付宝", true),
    ALI_NO_PWD_PAY("ALI_NO_PWD_PAY", "支付宝免密支付"),
    ALI_MINI_PROGRAM("ALI_MINI_PROGRAM", "支付宝小程序"),
    HUABEI_PAY("HUABEI_PAY", "花呗分期"),
    HUABEIPRE_PAY("HUABEIPRE_PAY", "花呗", true),
    HUABEI_MONTH_PAY("701", "花呗月付"),
    HUABEI_AUTO_PAY("HUABEI_AUTO_PAY", "花呗自动扣款"),
    WECHAT_PAY("002", "微信支付", true),
    WECHAT_NO_PWD_PAY("WECHAT_NO_PWD_PAY", "微信免密支付"),
    WECHAT_MINI_PROGRAM("WECHAT_MINI_PROGRAM", "微信小程序"),
    WECHAT_BAOFU_PAY("WECHAT_BAOFU_PAY", "微信支付"),
    BALANCE_PAY("003", "余额支付"),
    BALANCE_PAY_020("020", "余额支付"),
    BALANCE_PAY_1601("1601", "余额支付"),
    ALL_BALANCE_PAY("ALL_BALANCE_PAY", "余额支付"),
    CCB_BANK_PAY("004", "建设银行", true),
    CCB_RMB_PAY("CCB_RMB_PAY", "建行数字人民币"),
    CCB_DC_PAY("CCB_DC_PAY", "建行数字人民币"),
    BCM_RMB_PAY("BCM_RMB_PAY", "交通银行数字人民币"),
    CMBC_BANK_PAY("005", "民生银行"),
    CMBC_BANK_INSTALLMENT_PAY("CMBC_BANK_INSTALLMENT_PAY", "民生银行分期"),
    BOC_BANK_PAY("006", "中国银行"),
    ABC_BANK_PAY("ABC_BANK_PAY", "农业银行"),
    ABC_RMB_PAY("ABC_RMB_PAY", "农行数字人民币"),
    CMB_PAY("007", "招商银行", true),
    SPDB_PAY("SPDB_PAY", "浦发银行"),
    CUQ_PAY("CUQ_PAY", "银联云闪付", true),
    PSBC_PAY("PSBC_PAY", "邮储银行"),
    BEST_PAY("008", "翼支付"),
    UMS_PP_PAY_ALI_MINI_PROGRAM("UMS_PP_PAY_ALI_MINI_PROGRAM", "支付宝", true)
}
