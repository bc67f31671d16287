package com.cytavel.userbundle.business.mev2.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.model.GlideUrl
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.cs.CSEntryManager
import com.cytavel.userbundle.business.cs.CSEntryTracker

/** The top bar starts to fade in at this scroll offset, shows its content from the middle one, is opaque from the end one. */
fun fadeStartValue(context: Context): Int = DeviceUtil.dip2px(context, 40f)

fun fadeMiddleValue(context: Context): Int = DeviceUtil.dip2px(context, 70f)

fun fadeEndValue(context: Context): Int = DeviceUtil.dip2px(context, 100f)

/** The service icon opens the customer-service entry the pages last set. */
fun serviceLoginCallback(view: android.view.View): () -> Unit = {
    val entry = CSEntryManager.entry
    CSEntryTracker.trackClick(entry)
    CSEntryManager.onEntryClick()
    val url = entry?.linkUrl
    if (!url.isNullOrEmpty()) WebStarter.with(view.context).setUrl(url).start()
}

/** The message icon opens the message centre. */
fun informationLoginCallback(view: android.view.View): () -> Unit = {
    HelloRouter.navigate(view.context, "/message_center")
}

/** An image URL whose cache key leaves out the query (signed avatar URLs change their query). */
class NoQueryGlideUrl(url: String?) : GlideUrl(url) {
    override fun getCacheKey(): String = toStringUrl().substringBefore('?')
}

/** Unread messages: style 0 shows the count (hidden at 0, "99+" above 99), style 1 a plain dot. */
class MsgCountDotView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var showStyle = 0

    init {
        gravity = Gravity.CENTER
    }

    fun setShowStyle(style: Int) {
        showStyle = style
    }

    fun setMsgCount(count: Int) {
        text = if (showStyle == 1 || count <= 0) "" else if (count > 99) "99+" else count.toString()
        visibility = if (count > 0) VISIBLE else GONE
    }
}
