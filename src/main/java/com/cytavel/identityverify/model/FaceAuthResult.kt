/*
 * Response model that Jackson fills from JSON: code starts as "fail" until set, and unknown JSON
 * fields are ignored.
 */
package com.cytavel.identityverify.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class FaceAuthResult {

    var code: String = "fail"

    var errMsg: String? = ""

    var data: String? = ""

}
