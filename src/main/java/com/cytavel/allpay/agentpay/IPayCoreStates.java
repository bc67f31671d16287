package com.cytavel.allpay.agentpay;

/**
 * 支付内核接口管理
 */
public interface IPayCoreStates {

    /**
     * orderInfo is the order payload for the channel, and its format depends on the implementing module.
     */
    void startPay(String orderInfo);
}
