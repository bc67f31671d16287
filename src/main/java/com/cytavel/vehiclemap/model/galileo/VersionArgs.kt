/*
 * Mutable data holder of six string properties, all defaulting to empty.
 */
package com.cytavel.vehiclemap.model.galileo

data class VersionArgs(
    var version: String = "",
    var length: String = "",
    var first: String = "",
    var second: String = "",
    var third: String = "",
    var forth: String = "",


)
