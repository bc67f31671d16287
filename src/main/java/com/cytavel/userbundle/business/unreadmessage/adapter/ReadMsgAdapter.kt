/*
 * Shows read messages as a sectioned list with headers, message rows, a swipe-to-delete menu and
 * exposure tracking. convert styles each row by comparing the message time with the section's last
 * timestamp. It fills the row from MessagesInfo and sends row clicks and delete clicks to two
 * listeners that the caller sets. When the row root is a MessageSwipeMenuLayout and the message
 * has an id, swipe and delete-menu exposure are reported through HiUBT. Each row also sends an
 * exposure event when its expose view fires.
 */
package com.cytavel.userbundle.business.unreadmessage.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.expose.findExposeView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.unreadmessage.layout.MessageSwipeMenuLayout
import com.cytavel.userbundle.business.unreadmessage.model.entity.MessagesInfo
import com.cytavel.userbundle.business.unreadmessage.model.entity.ReadSection
import com.cytavel.userbundle.utils.DateUtil

class ReadMsgAdapter(layoutResId: Int, sectionHeadResId: Int, data: MutableList<ReadSection>) : BaseSectionQuickAdapter<ReadSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    /**
     * Set by the caller through the setters below. While null, clicks on a row or on delete do
     * nothing.
     */
    private var itemClickListener:NoDoubleClickListen? = null
    private var deleteClickListener:NoDoubleClickListen? = null

    fun setItemClickListener(listener: NoDoubleClickListen?) {
        itemClickListener = listener
    }

    fun setDeleteClickListener(listener: NoDoubleClickListen?) {
        deleteClickListener = listener
    }

    override fun convertHead(helper: BaseViewHolder, item: ReadSection) {
        // The spacer shows above every header but the first (isPreHead).
        helper.setGone(R.id.space_head, !item.isPreHead)
        helper.setText(R.id.msg_header_tv, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: ReadSection) {

        val messagesInfo = item.messagesInfo
        val lastTimeStamp = item.lastTimeStamp
        val currentTimeStamp = messagesInfo.createDate
        // A message newer than lastTimeStamp gets the white background, and others the off-white
        // one. For example, lastTimeStamp 1000 with createDate 1500 gives white, and createDate
        // 1000 gives off-white because the check is strict.
        helper.setBackgroundColor(R.id.ll_bg, if (lastTimeStamp < currentTimeStamp)mContext.resources.getColor(R.color.color_ffffff)
        else mContext.resources.getColor(R.color.color_fbfbfb))
        // setGone takes visibility, so the detail hint is shown only when msgLinkUrl is non-empty.
        helper.setGone(R.id.tv_goto_detail, !TextUtils.isEmpty(messagesInfo.msgLinkUrl))
        helper.setText(R.id.tv_title, messagesInfo.typeName)
        helper.setText(R.id.tv_time, DateUtil.formatTime(mContext, messagesInfo.createDate))
        helper.setText(R.id.tv_sub_title, messagesInfo.msgTitle)
        helper.setText(R.id.tv_content, messagesInfo.msgContent)
        helper.addOnClickListener(R.id.ll_bg)
        helper.addOnClickListener(R.id.tvDelete)
        val imgMessage = helper.getView<ImageView>(R.id.img_message)
        // CenterCrop crops the icon to fill the view. dontAnimate shows the placeholder colour and
        // then the image without a fade.
        Glide.with(mContext).load(messagesInfo.iconUrl).transform(CenterCrop()).placeholder(R.color.color_Gb).dontAnimate().into(imgMessage)
        // A new listener is set on every bind, so a recycled view always reports the message it
        // currently shows.
        helper.getView<View>(R.id.ll_bg).setOnClickListener(object : NoDoubleClickListener() {

            override fun onNoDoubleClick(view: View) {
                itemClickListener?.onClick(messagesInfo)
            }

        })
        helper.getView<View>(R.id.tvDelete).setOnClickListener(object : NoDoubleClickListener() {

            override fun onNoDoubleClick(v: View?) {
                deleteClickListener?.onClick(messagesInfo)
            }

        })
        // If the row root is not a MessageSwipeMenuLayout, the cast throws, the exception is
        // swallowed, and the row still binds without swipe tracking.
        try {
            val swipeMenu = helper.itemView as MessageSwipeMenuLayout
            val msgId = messagesInfo.msgId
            // With no msgId, neither swipe callback is installed, so neither event is sent for
            // that row.
            if (msgId != null) {
                swipeMenu.setDeleteExpose(object : MessageSwipeMenuLayout.ExposeSwipeMenu {
                    override fun onExpose() {
                        reportDeleteExpose(msgId);
                    }

                })
                swipeMenu.setLeftScrollExpose(object : MessageSwipeMenuLayout.ExposeSwipeMenu {
                    override fun onExpose() {
                        reportLeftSlide(msgId)
                    }

                })
            }
        } catch (e: Exception) {

        }
        // Rows without an expose view send no exposure event.
        val view = helper.itemView.findExposeView()
        if (view != null) {
            view.setExposeListener {
                val event = ExposeEvent("platform", "APP_消息中心页", "platform_app_msgcenter_im", "platform_app_msgcenter_im", 1)
                // Reads msgId from item each time the event fires, not from the value captured
                // earlier in this bind.
                event.putBusinessInfo("msgid", item.messagesInfo.msgId)
                HiUBT.getInstance().track(event)
            }
        }
    }

    fun reportDeleteExpose(msgid: String?) {
        val exposeEvent = ExposeEvent("platform", "APP_消息中心页", "platform_message_deletion", "platform_message_deletion", 1)
        exposeEvent.putBusinessInfo("msgid", msgid)
        HiUBT.getInstance().track(exposeEvent)
    }

    fun reportLeftSlide(msgId: String) {
        val event = ClickButtonEvent("platform", "APP_消息中心页", "platform_left_sliding")
        event.putBusinessInfo("msgid", msgId)
        HiUBT.getInstance().track(event)
    }

    /**
     * Callback for row and delete clicks. It receives the row's MessagesInfo.
     */
    interface NoDoubleClickListen {
        fun onClick(messagesInfo: MessagesInfo?)
    }
}
