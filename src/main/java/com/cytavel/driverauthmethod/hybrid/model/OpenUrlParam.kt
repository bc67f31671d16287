/*
 * Holds a URL and user-agent pair that Jackson fills from JSON, skipping unknown fields.
 */
package com.cytavel.driverauthmethod.hybrid.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OpenUrlParam(
        var url: String = "",
        var userAgent: String = ""
) : Serializable
