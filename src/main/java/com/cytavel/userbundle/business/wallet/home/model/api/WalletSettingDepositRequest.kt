package com.cytavel.userbundle.business.wallet.home.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The wallet settings' deposit row: the page of the user's deposit, none when it is waived (action name chosen by this part). */
@ActionValue("user.wallet.settingDeposit")
class WalletSettingDepositRequest : BaseApiModel()
