/*
 * Carries a URL and user agent; Jackson ignores unknown JSON keys.
 */
package com.cytavel.hitch.hybrid.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OpenUrlParam(var url : String = "",var userAgent : String = "") : Serializable
