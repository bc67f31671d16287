package com.cytavel.cmbpay.model.entity

import java.io.Serializable

/**
 * Payment parameters parsed from the pay JSON; fields default to empty strings, and all except
 * h5JumpUrl accept null.
 */
class CmbParamModel(var appId: String? = "",
                    var payParams: String? = "",
                    var appJumpUrl: String? = "",
                    var h5JumpUrl: String = "",
                    var method: String? = "") : Serializable
