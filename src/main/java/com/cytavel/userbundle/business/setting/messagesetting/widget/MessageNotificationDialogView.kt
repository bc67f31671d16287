/*
 * Content view for a notification dialog with an image, a title, a rich-text body and two buttons.
 * The constructor only inflates the layout and finds the children. setupView must be called
 * afterwards to load the image, set the texts and wire both buttons to the given callback; until
 * then the buttons have no click listeners.
 */
package com.cytavel.userbundle.business.setting.messagesetting.widget

import android.content.Context
import android.text.SpannableString
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.userbundle.widget.SafeRatioImageView

class MessageNotificationDialogView: RelativeLayout{
    private var messageNotificationDialogImgV2: SafeRatioImageView ?=null
    private var messageNotificationDialogTitle: TextView ?=null
    private var messageNotificationDialogContent: TextView?=null
    private var messageNotificationDialogBlueBtn: TextView?=null
    private var messageNotificationDialogWhiteBtn: TextView?=null
    /**
     * Set only in setupView; while it is null, button clicks do nothing.
     */
    private var callback: OnClickCallback ?=null

    constructor(context: Context): super(context){
        inflate(context, R.layout.dialog_message_notification_view, this)
        messageNotificationDialogImgV2 = findViewById(R.id.message_notification_dialog_img_V2)
        messageNotificationDialogTitle = findViewById(R.id.message_notification_dialog_title)
        messageNotificationDialogContent = findViewById(R.id.message_notification_dialog_content)
        messageNotificationDialogBlueBtn = findViewById(R.id.message_notification_dialog_btn1)
        messageNotificationDialogWhiteBtn = findViewById(R.id.message_notification_dialog_btn2)
    }

    private fun setupBtnActions(){
        messageNotificationDialogBlueBtn?.setOnClickListener {
            callback?.onClickConfirm()
        }
        messageNotificationDialogWhiteBtn?.setOnClickListener {
            callback?.onClickCancel()
        }
    }

    fun setupView(title:String, content:SpannableString, blueBtnText:String, whiteBtnText: String, callback: OnClickCallback?){
        // The image is loaded by a fixed key each time setupView runs, regardless of the other
        // arguments.
        messageNotificationDialogImgV2?.let { imageView2 ->
            ImageLoaderManager.loadImageByKey("https://resource.example/homepage_msgsetting_topimg@3x.png", imageView2)
        }
        messageNotificationDialogTitle?.text = title
        messageNotificationDialogContent?.text = content
        messageNotificationDialogBlueBtn?.text = blueBtnText
        messageNotificationDialogWhiteBtn?.text = whiteBtnText
        this.callback = callback
        setupBtnActions()
    }

    /**
     * Implemented by callers that react to the blue (confirm) and white (cancel) buttons.
     */
    interface OnClickCallback {
        fun onClickConfirm()
        fun onClickCancel()
    }
}
