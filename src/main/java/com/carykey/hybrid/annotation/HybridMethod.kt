package com.carykey.hybrid.annotation

/** Marks a method the page may call; it takes the JsCallProto. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class HybridMethod
