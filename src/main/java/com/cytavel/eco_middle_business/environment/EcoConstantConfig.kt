package com.cytavel.eco_middle_business.environment

/** Fixed numbers of the eco business. */
object EcoConstantConfig {
    /** The safety hot line the order share dialog dials (the same line the safety centre's dialog calls). */
    fun safeCallPhone(): String = "02100000000"
}
