/*
 * Names the two position values and checks a value against them.
 */
package com.cytavel.magiccube.model.contractmodel.configs

object MagicPosition {
    const val ABSOLUTE = "absolute"
    const val RELATIVE = "relative"

    fun check(position: String?): Boolean = position == ABSOLUTE || position == RELATIVE
}
