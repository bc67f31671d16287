/*
 * Pairs a gray string with an optional icon, and both can be serialized.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable

data class CancelViewNewVersionBean(var gray: String? = "", var icon: IconBean? = null) : Serializable
