package com.cytavel.networking.http.core

/**
 * The gateway action a [BaseApiModel] request is posted as; it goes into the body as "action".
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ActionValue(val value: String)
