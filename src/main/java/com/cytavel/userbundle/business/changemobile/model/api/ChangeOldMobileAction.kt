package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Prove the current [mobile] with its SMS [code] before a new one is bound. */
@ActionValue("user.account.checkOldMobile")
class ChangeOldMobileAction(var mobile: String?, var code: String?) : BaseApiModel()
