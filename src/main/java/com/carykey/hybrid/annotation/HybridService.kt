package com.carykey.hybrid.annotation

/** Names the service a BaseHybridService answers for, e.g. "business/hitch". */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class HybridService(val name: String)
