package com.cytavel.eco_middle_business.business.sctx.inter

/**
 * 订单状态监听
 */
interface OnOrderStateChangeListener {

    /**
     * 行程开始
     */
    fun onOrderStart()

    /**
     * 行程到达终点
     */
    fun onOrderArrive()

    /**
     * 订单支付
     */
    fun onOrderPay()

    /**
     * 行程结束
     */
    fun onOrderFinish()

    /**
     * 订单取消
     */
    fun onOrderCancel()

}
