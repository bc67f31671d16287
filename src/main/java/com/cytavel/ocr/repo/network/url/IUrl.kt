package com.cytavel.ocr.repo.network.url

/** A gateway host: its base url and the biz type it serves. */
interface IUrl {
    fun url(): String
    fun bizType(): String
}
