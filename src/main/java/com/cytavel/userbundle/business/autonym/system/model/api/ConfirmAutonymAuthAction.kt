package com.cytavel.userbundle.business.autonym.system.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Certifies after the face check of order faceOrderId. */
@ActionValue("user.account.confirmSysCheck")
class ConfirmAutonymAuthAction(var faceOrderId: String? = null, var cardNo: String? = null, var realName: String? = null) : BaseApiModel()
