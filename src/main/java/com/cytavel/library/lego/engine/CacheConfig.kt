package com.cytavel.library.lego.engine

import com.cytavel.library.lego.engine.service.IPreLoadDataService

/**
 * Whether a page shows its cached modules before the network answers, read off the main thread or not.
 */
class CacheConfig @JvmOverloads constructor(
    private val enable: Boolean = true,
    private val async: Boolean = true,
    private val preLoadDataService: IPreLoadDataService? = null
) {
    fun isEnable(): Boolean = enable

    fun isAsync(): Boolean = async

    fun getPreLoadDataService(): IPreLoadDataService? = preLoadDataService
}
