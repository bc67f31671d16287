/*
 * Carries an icon's name, link URL, image URL and color as Serializable data.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

data class IconBean(
        var name: String? = "",
        var linkUrl: String? = "",
        var iconUrl: String? = "",
        var color: String? = ""
) : java.io.Serializable
