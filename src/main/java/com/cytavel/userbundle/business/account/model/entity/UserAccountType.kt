/*
 * Each account type pairs a display name, a binding-card type code and a drawable icon resource.
 */
package com.cytavel.userbundle.business.account.model.entity

import com.cytavel.majia.R

enum class UserAccountType(val accountName:String,val bindingCardType:String,val resourceId:Int) {
    ALI_ACCOUNT("支付宝","ALIPAY",R.drawable.user_alipay_icon),
    BANK_ACCOUNT("银行卡","BANK",R.drawable.withdraw_bank_icon),
    WECHAT_ACCOUNT("微信","WECHAT",R.drawable.icon_wx);
}
