/*
 * Maps raw SDK type numbers to enum values, treating any unrecognised number or a null as
 * TYPE_UNKNOWN.
 */
package com.cytavel.rewardad.configs.module

enum class SDKType(val type: Int) {

    TYPE_UNKNOWN(-1),

    TYPE_CSJ(1);

    companion object {
        fun fromType(type: Int) = if (type == TYPE_CSJ.type) TYPE_CSJ else TYPE_UNKNOWN

        fun isUnknown(type: SDKType?): Boolean = type == null || type == TYPE_UNKNOWN
    }

}
