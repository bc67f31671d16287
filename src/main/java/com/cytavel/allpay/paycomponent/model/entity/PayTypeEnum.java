/*
 * Lists 30 pay channels, each with a channel code, a display name and a supportCompose flag, read
 * back through three getters. Every channelCode is distinct, so a code picks out a single
 * constant. Display names repeat, though: four balance constants share one name, as do WECHAT_PAY
 * and WECHAT_BAOFU_PAY, CCB_RMB_PAY and CCB_DC_PAY, and ALI_PAY and UMS_PP_PAY_ALI_MINI_PROGRAM.
 */
package com.cytavel.allpay.paycomponent.model.entity;

/**
 * The pay channels the gateway names. The codes of ImageConfig's icons and PayTypeListView's
 * constants (001-008, 701) and the two the balance names carry are the gateway's; the tree gives
 * no code for the others, which use their own name.
 */
public enum PayTypeEnum {
    /**
     * supportCompose is true for seven constants: ALI_PAY, HUABEIPRE_PAY, WECHAT_PAY,
     * CCB_BANK_PAY, CMB_PAY, CUQ_PAY and UMS_PP_PAY_ALI_MINI_PROGRAM.
     */
    ALI_PAY("001", "支付宝", true),
    ALI_NO_PWD_PAY("ALI_NO_PWD_PAY", "支付宝免密支付", false),
    ALI_MINI_PROGRAM("ALI_MINI_PROGRAM", "支付宝小程序", false),
    HUABEI_PAY("HUABEI_PAY", "花呗分期", false),
    HUABEIPRE_PAY("HUABEIPRE_PAY", "花呗", true),
    HUABEI_MONTH_PAY("701", "花呗月付", false),
    HUABEI_AUTO_PAY("HUABEI_AUTO_PAY", "花呗自动扣款", false),
    WECHAT_PAY("002", "微信支付", true),
    WECHAT_NO_PWD_PAY("WECHAT_NO_PWD_PAY", "微信免密支付", false),
    WECHAT_MINI_PROGRAM("WECHAT_MINI_PROGRAM", "微信小程序", false),
    WECHAT_BAOFU_PAY("WECHAT_BAOFU_PAY", "微信支付", false),
    /**
     * Balance payment spans four constants, three with numeric codes (003, 020, 1601) and
     * ALL_BALANCE_PAY with its own name, so a check against one code matches only one of them.
     */
    BALANCE_PAY("003", "余额支付", false),
    BALANCE_PAY_020("020", "余额支付", false),
    BALANCE_PAY_1601("1601", "余额支付", false),
    ALL_BALANCE_PAY("ALL_BALANCE_PAY", "余额支付", false),
    CCB_BANK_PAY("004", "建设银行", true),
    CCB_RMB_PAY("CCB_RMB_PAY", "建行数字人民币", false),
    CCB_DC_PAY("CCB_DC_PAY", "建行数字人民币", false),
    BCM_RMB_PAY("BCM_RMB_PAY", "交通银行数字人民币", false),
    CMBC_BANK_PAY("005", "民生银行", false),
    CMBC_BANK_INSTALLMENT_PAY("CMBC_BANK_INSTALLMENT_PAY", "民生银行分期", false),
    BOC_BANK_PAY("006", "中国银行", false),
    ABC_BANK_PAY("ABC_BANK_PAY", "农业银行", false),
    ABC_RMB_PAY("ABC_RMB_PAY", "农行数字人民币", false),
    CMB_PAY("007", "招商银行", true),
    SPDB_PAY("SPDB_PAY", "浦发银行", false),
    CUQ_PAY("CUQ_PAY", "银联云闪付", true),
    PSBC_PAY("PSBC_PAY", "邮储银行", false),
    BEST_PAY("008", "翼支付", false),
    UMS_PP_PAY_ALI_MINI_PROGRAM("UMS_PP_PAY_ALI_MINI_PROGRAM", "支付宝", true);

    private final String channelCode;
    private final String payTypeName;
    private final boolean supportCompose;

    PayTypeEnum(String channelCode, String payTypeName, boolean supportCompose) {
        this.channelCode = channelCode;
        this.payTypeName = payTypeName;
        this.supportCompose = supportCompose;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    /**
     * Named get rather than is, so Java callers use getSupportCompose() and Kotlin callers see a
     * supportCompose property.
     */
    public boolean getSupportCompose() {
        return supportCompose;
    }
}
