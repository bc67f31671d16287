package com.cytavel.gateway.basic.environment

/** One business's gateway server. */
abstract class AbstractBaseServerEnvironment {
    abstract fun getServerUrl(): String
}
