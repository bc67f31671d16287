package com.rentatix.sinan.engine

/**
 * Why a template could not be prepared.
 */
class TemplatePrepareResult(val errorCode: Int, val errorMsg: String?) {

    constructor(e: SNException) : this(e.code, e.msg)

    companion object {
        fun fromException(e: Exception): TemplatePrepareResult = TemplatePrepareResult(-100, e.message)
    }
}
