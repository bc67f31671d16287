package com.cytavel.gateway.basic.environment

/** One business's H5 pages host. */
abstract class AbstractBaseH5Environment {
    abstract fun getH5Host(): String

    fun getH5Url(path: String): String = getH5Host().trimEnd('/') + "/" + path.trimStart('/')
}
