/*
 * Holds a photo result (success flag, Base64 image text and error message), ignoring unknown JSON
 * fields.
 */
package com.cytavel.driverauthmethod.hybrid.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PhotoResultParam(
        var success: Boolean = false,
        var imageBase64String: String = "",
        var errorMsg: String = ""
)
