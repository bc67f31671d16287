package com.rentatix.sinan.engine

/**
 * A survey engine failure with its error code (-3 bad template data, -4 unsupported template,
 * -101 gateway error code).
 */
class SNException(val code: Int, val msg: String?) : Exception(msg)
