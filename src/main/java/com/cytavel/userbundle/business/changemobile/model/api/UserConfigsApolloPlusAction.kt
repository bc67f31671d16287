package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Read several user-module configuration values by their keys. */
@ActionValue("user.config.apolloPlus")
class UserConfigsApolloPlusAction(var configKeys: Array<String>? = null) : BaseApiModel()
