/*
 * Holds one grey key with its optional result value and version arguments.
 */
package com.cytavel.vehiclemap.model.galileo

data class HitchGreyEntity(
    /**
     * 灰度key
     */
    var greyKey: String = "",

    /**
     * 灰度值
     */
    var greyResult: String? = null,

    /**
     * 应用版本
     */
    var versionArgs: VersionArgs? = null,

    )
