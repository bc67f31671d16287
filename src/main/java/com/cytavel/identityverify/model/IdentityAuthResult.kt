package com.cytavel.identityverify.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** What the verification page reports when it ends: authResult "success" or not, and its token. */
@JsonIgnoreProperties(ignoreUnknown = true)
class IdentityAuthResult {
    var authResult: String? = null
    var authToken: String? = null
}
