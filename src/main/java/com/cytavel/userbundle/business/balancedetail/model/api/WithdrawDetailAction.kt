/*
 * Request bodies for the withdrawal calls of BalanceService, one class per call. Each ActionValue
 * names the server action, and the constructor fields are what a request carries beyond that
 * action.
 */
package com.cytavel.userbundle.business.balancedetail.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("user.withdraw.detail")
class WithdrawDetailAction : BaseApiModel()

@ActionValue("user.withdraw.checkAuth")
class CheckAuthenticationAction : BaseApiModel()

@ActionValue("user.withdraw.verifyIdCard")
class VerifyUserInfoAction(var idCard: String) : BaseApiModel()

@ActionValue("user.withdraw.redPacket")
class RedPacketWithdrawAction(var amount: String) : BaseApiModel()

/**
 * BalanceService.balanceWithdraw fills this from a pay account; the four account fields may be
 * null.
 */
@ActionValue("user.withdraw.balance")
class BalanceWithdrawAction(var amount: String, var accountGuid: String?, var bindingCardType: String?, var account: String?, var name: String?) : BaseApiModel()
