package com.cytavel.userbundle.remote.service.pay

import android.content.Context
import com.cytavel.user.service.services.pay.IPayService

/** The user module's payment service: a recharge goes through RechargeTempActivity, which picks the page. */
class UserPayServiceImpl : IPayService {
    override fun startRecharge(context: Context) = RechargeTempActivity.start(context)
}
