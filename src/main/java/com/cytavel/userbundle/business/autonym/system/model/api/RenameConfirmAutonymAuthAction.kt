package com.cytavel.userbundle.business.autonym.system.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Renames after the face check of order faceOrderId. */
@ActionValue("user.account.renameConfirmSysCheck")
class RenameConfirmAutonymAuthAction(var faceOrderId: String? = null, var realName: String? = null) : BaseApiModel()
