package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Keep the bound [bindPhone] (proved by [code]) instead of rebinding to [needRebindMobile]. */
@ActionValue("user.account.cancelRebindNotice")
class NewCancelRebindNoticeAction(var bindPhone: String?, var code: String?, var encryptUid: String?, var needRebindMobile: String?) : BaseApiModel()
