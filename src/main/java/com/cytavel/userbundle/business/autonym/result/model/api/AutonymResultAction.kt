package com.cytavel.userbundle.business.autonym.result.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Why the user's real-name check failed. */
@ActionValue("user.account.autonymResult")
class AutonymResultAction : BaseApiModel()
