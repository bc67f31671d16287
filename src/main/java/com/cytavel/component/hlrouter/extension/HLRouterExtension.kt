package com.cytavel.component.hlrouter.extension

/** The router's network extension: knows the environment that remote route tables are fetched for. */
class HLRouterExtension private constructor() {
    @Volatile
    var envTag: String? = null
        private set

    fun init(envTag: String) {
        this.envTag = envTag
    }

    companion object {
        private val instance = HLRouterExtension()

        @JvmStatic
        fun getInstance(): HLRouterExtension = instance
    }
}
