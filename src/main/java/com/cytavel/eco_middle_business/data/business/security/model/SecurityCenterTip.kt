/*
 * Serializable holder of an icon string and content text, both defaulting empty.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

data class SecurityCenterTip(
    var icon: String? = "",
    var content: String? = ""
) : Serializable
