/*
 * Jackson data holder for a single Base64 image string, ignoring unknown fields.
 */
package com.alnovel.business.driverauth.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PhotoResult(
    var imageBase64String: String = ""
)
