/*
 * Caller-side sign parameters. The class is Serializable, and unknown JSON keys are skipped when
 * it is parsed.
 */
package com.cytavel.allpay.sign.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** What a sign (no-password agreement) request asks for. */
@JsonIgnoreProperties(ignoreUnknown = true)
class SignContractBean : Serializable {
    var signChannel: String? = ""
    var creditModel: String? = ""
    var actionOrigin: String? = ""
    var sceneType: String = ""
    var businessType: String = ""
    var memo: String? = ""
    /**
     * Non-null; SignAndWithholdHelper passes it to the checker as the order to wait for.
     */
    var paySignOrderNo: String = ""
    var isNeedLoadingView: Boolean = false
}
