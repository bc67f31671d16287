package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Read one user-module configuration value by its key. */
@ActionValue("user.config.apollo")
class UserConfigApolloAction : BaseApiModel() {
    var configKey: String? = null
}
