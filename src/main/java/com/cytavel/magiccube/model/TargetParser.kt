package com.cytavel.magiccube.model

import kotlin.reflect.KClass

/**
 * Names the parser that builds a view model class from its json.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TargetParser(val targetClazz: KClass<*>)
