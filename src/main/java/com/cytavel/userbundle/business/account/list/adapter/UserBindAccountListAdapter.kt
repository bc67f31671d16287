/*
 * Binds each bound payment account to a list row showing a title, an icon and the account text.
 * The row and its delete button are registered as child-click targets, so the owning list view's
 * item-child listener receives both taps. Title and icon come from the UserAccountType matched by
 * bindingCardType.
 */
package com.cytavel.userbundle.business.account.list.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean

class UserBindAccountListAdapter(data: MutableList<UserPayAccountInfoBean>?) :
    BaseQuickAdapter<UserPayAccountInfoBean, BaseViewHolder>(
        R.layout.user_item_bind_account_list_view,
        data
    ) {

    /**
     * Linear scan over the enum; a null or unmatched bindingCardType falls back to ALI_ACCOUNT, so
     * unknown types show that label and icon.
     */
    private fun findAccountType(bindingCardType: String?): UserAccountType {
        return UserAccountType.values().firstOrNull {
            bindingCardType == it.bindingCardType
        } ?: UserAccountType.ALI_ACCOUNT
    }

    override fun convert(helper: BaseViewHolder, item: UserPayAccountInfoBean) {
        helper.addOnClickListener(R.id.itemViewRl)
        helper.addOnClickListener(R.id.itemViewRl)
        helper.addOnClickListener(R.id.itemDeleteTv)
        helper.addOnClickListener(R.id.itemDeleteTv)

        // A blank name uses the type's accountName, e.g. name "" with an unmatched type shows
        // ALI_ACCOUNT's name; otherwise the stored name is shown as is.
        val accountName = if (item.name.isNullOrBlank()) {
            findAccountType(item.bindingCardType).accountName
        } else {
            item.name ?: ""
        }

        helper.getView<TextView>(R.id.itemTitleTv).text = accountName

        // The icon is a local resource id from the type; the placeholder and error colour fill the
        // slot while loading or on failure.
        Glide.with(mContext)
            .load(
                findAccountType(item.bindingCardType).resourceId
            )
            .placeholder(R.color.color_f5f5f5)
            .error(R.color.color_f5f5f5).into(helper.getView<ImageView>(R.id.itemIconIv))

        helper.getView<TextView>(R.id.itemDescTv).text = item.account
    }
}
