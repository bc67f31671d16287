/*
 * Compound view that pairs a text line with an icon. The shorter constructors delegate to the
 * three-argument one, which inflates the layout and looks up both children, and setupView then
 * fills them.
 */
package com.cytavel.userbundle.business.setting.messagesetting.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.majia.R

class MessageAppStatusViewV2: RelativeLayout {
    private var messageAppStatusContentTv: TextView?=null
    private var messageAppStatusIv: ImageView?=null

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        inflate(context, R.layout.dialog_message_app_status_view, this)
        messageAppStatusContentTv = findViewById(R.id.message_app_status_content_tv)
        messageAppStatusIv = findViewById(R.id.message_app_status_img)
    }

    fun setupView(content:String, imgId:Int){
        messageAppStatusContentTv?.text = content
        // imgId must name an existing drawable resource, otherwise the resource lookup throws.
        messageAppStatusIv?.let { image ->
            image.setImageDrawable(resources.getDrawable(imgId))
        }
    }
}
