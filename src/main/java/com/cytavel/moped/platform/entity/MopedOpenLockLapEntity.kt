/*
 * Process-wide mutable holder of three values; every field starts empty or false.
 */
package com.cytavel.moped.platform.entity

object MopedOpenLockLapEntity {
    var bikeNo: String = ""
    var bikeElectricity: String = ""
    var isOpenGps: Boolean = false
}
