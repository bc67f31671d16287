/*
 * Pairs a grey key with a flag for its grey result, false by default.
 */
package com.cytavel.eco_middle_business.data.config.model

data class HitchGrayEntity(
    var greyKey: String = "",
    var greyResult: Boolean = false
)
