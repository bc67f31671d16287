package com.cytavel.apm.matrix.provide

/**
 * App and user facts the monitor attaches to what it records; the app overrides what it knows.
 */
open class DefaultInfoProvider {
    open fun appKey(): String = ""
    open fun buildCode(): String = ""
    open fun channelId(): String = ""
    open fun userId(): String = ""
    open fun userNewId(): String = ""
    open fun cityCode(): String = ""
    open fun cityName(): String = ""
    open fun adCode(): String = ""
    open fun latitude(): Double = 0.0
    open fun longtitude(): Double = 0.0
}
