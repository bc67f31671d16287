/*
 * Lists pushed activity messages using two row layouts that are chosen by item type, and binds
 * both with the same code. convertItem fills the text, the icon and the detail hint, then attaches
 * exposure tracking and swipe-menu tracking that report through HiUBT. The delete-menu exposure is
 * sent even when a message has no id, but a left slide is reported only for messages that have
 * one.
 */
package com.cytavel.userbundle.business.unreadmessage.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.expose.findExposeView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.business.unreadmessage.layout.MessageSwipeMenuLayout
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo
import com.cytavel.userbundle.utils.DateUtil

class UserPushMsgAdapter(var context: Context, data:List<ActivityMsgInfo>?):BaseMultiItemQuickAdapter<ActivityMsgInfo, BaseViewHolder>(data){


    companion object {
        /**
         * Each type is mapped to its layout in init. The item's own type value must be one of
         * these two.
         */
        const val MSG_TYPE_ACTIVITY = 1//活动消息
        const val MSG_TYPE_OLD = 2
    }

    init {
        // Both layouts must contain every view id used in convertItem, because both types go
        // through the same binding code.
        addItemType(MSG_TYPE_ACTIVITY, R.layout.user_push_msg_list_item_common)
        addItemType(MSG_TYPE_OLD, R.layout.user_push_msg_list_item_old_msg)
    }

    override fun convert(helper: BaseViewHolder?, item: ActivityMsgInfo) {
        // Assumes the framework never passes a null holder. A null holder would throw here.
        convertItem(helper!!, item)
    }

    private fun convertItem(helper: BaseViewHolder, item: ActivityMsgInfo) {
        helper.getView<TextView>(R.id.titleTv).text = item.title
        helper.getView<TextView>(R.id.contentTv).text = item.content
        helper.getView<TextView>(R.id.timeTv).text = DateUtil.formatTime(mContext, item.timestamp)
        // A null signName is passed through nullToEmpty before it is set on the view.
        helper.getView<TextView>(R.id.businessLineTv).text = EmptyUtils.nullToEmpty(item.signName)

        helper.addOnClickListener(R.id.llMessageItem)
        helper.addOnClickListener(R.id.tvMessageDelete)
        Glide.with(mContext).load(item.signIconUrl).placeholder(R.color.color_f5f5f5).error(R.color.color_f5f5f5).into(helper.getView<ImageView>(R.id.iconIv))
        val msgId = item.msgId
        // The detail link row is shown only when redirectUrl is non-empty.
        helper.getView<LinearLayout>(R.id.findDetailLl).visibility = if (TextUtils.isEmpty(item.redirectUrl)) View.GONE else View.VISIBLE
        val view = helper.itemView.findExposeView()
        if (view != null) {
            view.setExposeListener {
                val event = ExposeEvent("platform", "APP_消息中心页", "platform_app_msgcenter_im", "platform_app_msgcenter_im", 1)
                event.putBusinessInfo("msgid", item.msgId)
                // Unlike the read-message adapter, this event also carries the tab label.
                event.putBusinessInfo("msgtab", "活动")
                HiUBT.getInstance().track(event)
            }

        }
         // If the row root is not a MessageSwipeMenuLayout, the cast fails, the exception is
         // ignored, and neither swipe event is installed.
         try {
            val swipeMenu = helper.itemView as MessageSwipeMenuLayout
            swipeMenu.setDeleteExpose(object : MessageSwipeMenuLayout.ExposeSwipeMenu {
                override fun onExpose() {
                    // Sent even when msgId is null, because reportDeleteExpose accepts a null id.
                    reportDeleteExpose(msgId);
                }

            })
            swipeMenu.setLeftScrollExpose(object : MessageSwipeMenuLayout.ExposeSwipeMenu {
                override fun onExpose() {
                    // Checked here because reportLeftSlide takes a non-null id. A message without
                    // an id sends no slide event.
                    if (msgId != null) reportLeftSlide(msgId)
                }

            })
        } catch (e: Exception) {
        }

    }

    fun reportDeleteExpose(msgid: String?) {
        val exposeEvent = ExposeEvent("platform", "APP_消息中心页", "platform_message_deletion", "platform_message_deletion", 1)
        exposeEvent.putBusinessInfo("msgid", msgid)
        HiUBT.getInstance().track(exposeEvent)
    }

    fun reportLeftSlide(msgId:String) {
        val event = ClickButtonEvent("platform", "APP_消息中心页", "platform_left_sliding")
        event.putBusinessInfo("msgid", msgId)
        HiUBT.getInstance().track(event)
    }
}
