/*
 * Binds one setting group per list row. convert casts each data item to a group model. bindGroup
 * then writes the group name and rebuilds the row's inner layout with one switch view per item in
 * the group, logging an exposure event for each item.
 */
package com.cytavel.userbundle.business.setting.messagesetting.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.setting.messagesetting.helper.MessageSettingTrackHelper
import com.cytavel.userbundle.business.setting.messagesetting.model.UserCapsuleMessageSettingsModel
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessageSettingItemViewV2

class MessageSettingAdapter(private val context: Context)
        : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.user_message_setting_item1){

    override fun convert(holder: BaseViewHolder, item: Any?) {
        // Data items must be UserCapsuleMessageSettingsModel or null; any other type makes the
        // cast throw.
        bindGroup(holder, item as UserCapsuleMessageSettingsModel?)
    }

    protected fun bindGroup(holder: BaseViewHolder?, model: UserCapsuleMessageSettingsModel?) {
        holder?.itemView?.let {
            it.findViewById<TextView>(R.id.message_setting_item_small_title).text = model?.groupName
            it.findViewById<LinearLayout>(R.id.message_setting_item_layout).apply {
                // Rows are recycled, so old item views are cleared before the current group's
                // items are added.
                removeAllViews()
                model?.capsuleGroup?.let { capsuleGroup ->
                    capsuleGroup.forEachIndexed { index, item ->
                        val itemView = MessageSettingItemViewV2(this@MessageSettingAdapter.context)
                        itemView.setupData(item, "PUSH")
                        // The last item in a group hides its divider line, so a one-item group
                        // shows no divider.
                        if(index == capsuleGroup.size - 1) {
                            itemView.setLineGone()
                        }
                        // Fires on every bind, so rebinding after a status refresh logs the items
                        // again.
                        MessageSettingTrackHelper.trackItemExposure(item.capsuleKey, item.capsuleTypeStatus)
                        addView(itemView)
                    }
                }
            }
        }
    }

    fun getContext(): Context {
        return context
    }
}
