package com.cytavel.userbundle.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** A certified user's new name; 2019 asks for face verification. */
@ActionValue("user.account.autonymRename")
class AutonymRenameAction(var realName: String? = null) : BaseApiModel()
