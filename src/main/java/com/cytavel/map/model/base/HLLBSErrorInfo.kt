package com.cytavel.map.model.base

import java.io.Serializable

/**
 * The code and message a location-service call ended with (0: no error).
 */
data class HLLBSErrorInfo(var errorCode: Int = 0, var errorInfo: String = "") : Serializable
