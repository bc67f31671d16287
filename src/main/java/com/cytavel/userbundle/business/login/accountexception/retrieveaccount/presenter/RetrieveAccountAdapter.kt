/*
 * Binds each AccountDesensitizationInfo to one row of the account list. Each row gets a circular
 * avatar from headPortrait with a neutral fallback drawable, the nickname, and a phone line whose
 * string template is chosen by userStatus and filled with mobilePhone.
 */
package com.cytavel.userbundle.business.login.accountexception.retrieveaccount.presenter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model.AccountDesensitizationInfo

/**
 * 账户列表适配器
 */
class RetrieveAccountAdapter : BaseQuickAdapter<AccountDesensitizationInfo, BaseViewHolder>(R.layout.user_item_retrieve_account) {

    /**
     * 获取手机号区域要呈现的文案
     * @param accountInfo 账号数据
     */
    private fun getPhoneText(accountInfo: AccountDesensitizationInfo?): String {
        // Status 0 or 1 picks the phone-number template. Any other value picks the no-phone-number
        // template, and so does null when the item or its status is missing. Both templates get
        // mobilePhone, or an empty string; with no mContext the result is "".
        val status = accountInfo?.userStatus
        val context = mContext ?: return ""
        return when (status) {
            0, 1 -> {
                context.getString(R.string.user_retrieve_account_phone_number,
                        accountInfo?.mobilePhone ?: "")
            }
            else -> {
                context.getString(R.string.user_retrieve_account_no_phone_number,
                        accountInfo?.mobilePhone ?: "")
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: AccountDesensitizationInfo?) {
        helper?.getView<ImageView>(R.id.image_account)?.let {
            // The same neutral drawable is passed to both arguments of create, and the image is
            // scaled to a circle.
            it.loadImage(item?.headPortrait, ImageStrategy
                .Companion.create(R.drawable.user_headimg_nuetral, R.drawable.user_headimg_nuetral).scale(Config.SCALE.CIRCLE_CORP)
                    .build())
        }
        val accountNameTextView = helper?.getView<TextView>(R.id.tv_account)
        // A null item or nickname sets empty text, so a recycled row does not keep the previous
        // name.
        accountNameTextView?.text = item?.nickName ?: ""
        helper?.getView<TextView>(R.id.tv_phone_number)?.text = getPhoneText(item)
    }
}
