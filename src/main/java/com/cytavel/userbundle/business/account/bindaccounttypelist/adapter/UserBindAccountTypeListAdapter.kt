/*
 * Binds each UserAccountTypeBean to one row: the title from typeName, the description from
 * activityMsg (blank when null), and the icon loaded by Glide from typeIcon. A light grey colour
 * is shown while the icon loads and if it fails. The list given to the constructor becomes the
 * adapter's data, which the activity indexes on click.
 */
package com.cytavel.userbundle.business.account.bindaccounttypelist.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.account.model.entity.UserAccountTypeBean

class UserBindAccountTypeListAdapter(data: MutableList<UserAccountTypeBean>) : BaseQuickAdapter<UserAccountTypeBean, BaseViewHolder>(R.layout.user_item_add_account_list, data) {
    override fun convert(helper: BaseViewHolder, item: UserAccountTypeBean) {
        helper.getView<TextView>(R.id.type_title_tv).text = item.typeName
        helper.getView<TextView>(R.id.type_desc_tv).text = item.activityMsg ?: ""
        Glide.with(mContext).load(item.typeIcon)
            .placeholder(R.color.color_f5f5f5)
            .error(R.color.color_f5f5f5)
            .into(helper.getView<ImageView>(R.id.type_icon_iv))
    }
}
