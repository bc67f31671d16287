package com.cytavel.bifrost.annotation

/** Names a container plugin: the "name" a page's bifrost call asks for. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class BifrostService(val name: String)
