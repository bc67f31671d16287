package com.cytavel.map.sctx

/**
 * Shared-trip settings: how many route errors the passenger map takes before it falls back.
 */
object HLSCTXConfig {
    private const val MAX_ERROR_COUNT = 3

    fun getMaxErrorCount(): Int = MAX_ERROR_COUNT
}
