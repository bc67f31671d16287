package com.cytavel.magiccube.model.property

/**
 * A field filled from the DSL json as text (numbers and booleans become their text).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class StringProperty

/**
 * A field filled from the DSL json with a json object, kept as a map (or the raw value).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MapProperty
