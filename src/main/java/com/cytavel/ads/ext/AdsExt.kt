package com.cytavel.ads.ext

import android.util.Log
import android.view.View

private const val TAG = "HBMobileAds"

fun logd(msg: String) {
    Log.d(TAG, msg)
}

@JvmName("logdText")
fun String.logd() = logd(this)

fun loge(tag: String, msg: String) {
    Log.e(tag, msg)
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** [dp] in pixels of this screen, rounded. */
fun getDp2px(dp: Float): Int = com.cytavel.ads.utils.DpUtils.dip2px(dp)

fun getDp2px(dp: Int): Int = getDp2px(dp.toFloat())

@JvmName("intDp2px")
fun Int.getDp2px(): Int = getDp2px(this)

/** A click listener that lets one click through per [INTERVAL] ms and drops the rest. */
interface OnLazyClickListener : View.OnClickListener {

    fun onLazyClick(view: View)

    override fun onClick(v: View) {
        val now = android.os.SystemClock.elapsedRealtime()
        val last = v.getTag(com.cytavel.majia.R.id.ads_lazy_click_time) as? Long
        if (last != null && now - last < INTERVAL) return
        v.setTag(com.cytavel.majia.R.id.ads_lazy_click_time, now)
        onLazyClick(v)
    }

    companion object {
        const val INTERVAL = 500L
    }
}

fun View.getDrawableRef(@androidx.annotation.DrawableRes id: Int): android.graphics.drawable.Drawable? = androidx.core.content.ContextCompat.getDrawable(context, id)

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Click handling through [OnLazyClickListener]: one click per half second. */
fun View.click(block: (View) -> Unit) {
    setOnClickListener(object : OnLazyClickListener {
        override fun onLazyClick(view: View) = block(view)
    })
}

/** This many dp in pixels. */
val Int.dp2px: Int
    @JvmName("dp2pxOfInt") get() = getDp2px(this)

/** Whether [view] is shown and (when [parent] is given) at least partly inside [parent]'s visible area. */
fun isViewSelfVisible(view: View, parent: View? = null): Boolean {
    if (!view.isShown || !view.isAttachedToWindow) return false
    val rect = android.graphics.Rect()
    if (!view.getGlobalVisibleRect(rect)) return false
    if (parent == null) return true
    val parentRect = android.graphics.Rect()
    return parent.getGlobalVisibleRect(parentRect) && android.graphics.Rect.intersects(rect, parentRect)
}

/** A Kotlin block as the Function0 the image loader takes for its callbacks. */
fun imageCallback(block: () -> Unit): kotlin.jvm.functions.Function0<Unit> =
    object : kotlin.jvm.functions.Function0<Unit> {
        override fun invoke() = block()
    }
