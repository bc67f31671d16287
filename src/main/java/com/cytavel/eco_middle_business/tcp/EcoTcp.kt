/*
 * Gives callers payment results as a Flow, read from EcoTcpFlow under one fixed message type.
 */
package com.cytavel.eco_middle_business.tcp

import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayResult
import kotlinx.coroutines.flow.Flow

/**
 * Eco TCP消息处理
 */
object EcoTcp {

    // 支付结果msgType
    private const val messageType = "4118"

    @JvmStatic
    fun init() {}

    /**
     * 支付结果消息流
     */
    fun payResultFlow(): Flow<EcoPayResult> {
        // The type argument EcoPayResult sets the flow's element type.
        return EcoTcpFlow.messageFlow<EcoPayResult>(messageType)
    }
}
