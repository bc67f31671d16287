package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Bind the account [encryptUid] to [mobile] with its SMS [code] (7002 taken, 7003 rebind on the web). */
@ActionValue("user.account.bindMobileForOffLine")
class BindMobileForOffLineAction(var mobile: String?, var code: String?, var encryptUid: String?) : BaseApiModel()
