/*
 * Every parameter has a default, so Kotlin emits a no-arg constructor; a missing greyResult reads
 * as true.
 */
package com.cytavel.eco_middle_business.data.config.model

data class EcoGreyMode(
    var greyKey: String = "",
    var greyResult: Boolean = true
)
