/*
 * Lists the layout engines, each with an integer type; fromName matches exact lower-case names and
 * maps null or anything else to NONE.
 */
package com.cytavel.magiccube.parser.engine

enum class Engine(val type: Int) {

    NONE(-1),
    FLEX(0),
    YOGA(1),
    ;

    companion object {
        fun fromName(name: String?): Engine {
            return when (name) {
                "flex" -> FLEX
                "yoga" -> YOGA
                else -> NONE
            }
        }
    }
}
