package com.cytavel.allpay.sign.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** What an unsign (close no-password pay) request asks for. */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnSignContractBean : Serializable {
    var actionOrigin: String? = ""
    var sceneType: String = ""
    var signChannel: String? = ""
}
