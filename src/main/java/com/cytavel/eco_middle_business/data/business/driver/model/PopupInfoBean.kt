/*
 * Carries a popup's title, subtitle and button text as Serializable data.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

data class PopupInfoBean(
        var title: String? = "",
        var subTitle: String? = "",
        var buttonText: String? = ""
) : java.io.Serializable
