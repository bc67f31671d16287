package com.cytavel.versionupdate.entity

import java.io.Serializable

/**
 * One available update: where the APK is, what is new, and whether the user may skip it.
 */
data class UpdateInfo(
    var url: String? = null,
    var versionName: String? = null,
    var updateContent: String? = null,
    var isForce: Boolean = false
) : Serializable
