package com.cytavel.vehicleplatform.sp

/**
 * The stored key of an interface method read or written through [SPProxyImpl]. "{name}" parts are
 * filled from the arguments marked [SpParam] with that name.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SpKey(val value: String)

/** Names an argument that fills "{value}" in the method's [SpKey]. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SpParam(val value: String)

/** Marks the argument of a getter that is returned when nothing is stored under the key. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SpDefault
