/*
 * Shows short toasts, with text, an icon or both, through the companion's static entry points,
 * each of which fills a private Builder and calls show(). show() drops calls that have neither
 * icon nor text, suppresses a repeat of the same text and icon within 2000 ms, and cancels the
 * previous toast before building a new one. The last toast, icon, text and show time live in the
 * companion and are shared by every call. The new toast is either plain text or a centered custom
 * view, depending on API level and foreground state.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.cytavel.majia.R
import com.cytavel.ui.util.ToastUtils
import java.lang.ref.WeakReference

class HMUIToast private constructor(builder: Builder) {
    private var icon: Int = builder.icon
    private var text: String? = builder.text
    private var context: Context = builder.context
    private var duration: Int = builder.duration

    private fun show() {
        // An icon of -1, the Builder default, means no icon, so a call with no icon and null or
        // empty text returns here without showing anything.
        if (icon < 0 && text.isNullOrEmpty()) {
            return
        }
        if (lastText == text && lastIcon == icon) {
            // Example: two toastSuccess calls with the same text 500 ms apart show only the first,
            // while calls 2500 ms apart show both. The initial lastShowTime of -1 makes the very
            // first call always pass.
            if (System.currentTimeMillis() - lastShowTime < 2000) {
                return
            }
        }

        // The previous toast is held only weakly, so it is cancelled only if it has not been
        // collected yet.
        lastToast?.get()?.cancel()

        // Above Q, and unless the app is in the foreground, only plain text is set and the icon is never
        // drawn. Icon-only calls with empty text still show an empty toast here.
        lastToast = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !AppUtils.isAppForeground()) {
            // Plain text toast without a custom view
            val textToast = Toast(context).apply {
                // Any Throwable during setup or show is swallowed, and the last-shown fields are
                // then left unchanged, so a failed call does not suppress a retry.
                try {
                    duration = this@HMUIToast.duration
                    // Blank but non-empty text such as " " passes the early return and shows as an
                    // empty toast.
                    setText(if (text.isNullOrBlank()) "" else this@HMUIToast.text)
                    lastIcon = this@HMUIToast.icon
                    lastText = this@HMUIToast.text
                    lastShowTime = System.currentTimeMillis()
                    ToastUtils.hook(this)
                    show()
                } catch (e: Throwable) {
                }
            }
            WeakReference(textToast)
        } else {
            Toast(context).apply {
                try {
                    duration = this@HMUIToast.duration
                    // This local shadows the field and turns null or blank into "", while the
                    // visibility check below reads the original field.
                    val text = if (text.isNullOrBlank()) "" else text
                    setGravity(Gravity.CENTER, 0, 0)
                    // A negative icon selects the text-only layout; any other value is treated as
                    // a drawable resource id.
                    if (icon < 0) {
                        setView((LayoutInflater.from(context).inflate(R.layout.hmui_text_toast, null) as TextView).apply {
                            setText(text)
                        })
                    } else {
                        setView(
                            LayoutInflater.from(context).inflate(
                                R.layout.hmui_image_toast_new,
                                null
                            ).apply {
                                findViewById<TextView>(R.id.tv_tip).apply {
                                    setText(text)
                                    // The text row is hidden only for null or empty text, so " "
                                    // keeps an empty row visible.
                                    visibility = if (this@HMUIToast.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                                }
                                findViewById<ImageView>(R.id.iv_icon).setImageResource(icon)
                            }
                        )
                    }
                    // The raw field values are recorded, not the normalized local text, so a later
                    // duplicate check compares null with null.
                    lastIcon = this@HMUIToast.icon
                    lastText = this@HMUIToast.text
                    lastShowTime = System.currentTimeMillis()
                    ToastUtils.hook(this)
                    show()
                } catch (e: Throwable) {
                }
            }.let { WeakReference(it) }
        }
    }

    /**
     * Duration 0 equals Toast.LENGTH_SHORT, and icon -1 means no icon.
     */
    private class Builder(var context: Context) {
        var icon = -1
        var text: String? = ""
        var duration = 0

        fun build(): HMUIToast {
            return HMUIToast(this)
        }
    }

    companion object {
        private var lastToast: WeakReference<Toast>? = null
        private var lastIcon: Int = -1
        private var lastText: String? = ""
        private var lastShowTime: Long = -1L // 记录同样内容的最后一次显示时间
        /**
         * Runs the caller's block on a fresh Builder before building, so only the fields the block
         * sets differ from the defaults.
         */
        private inline fun build(context: Context, block: Builder.() -> Unit) = Builder(context).apply(block).build()

        /**
         * 显示文字型Toast
         * @param context 例如当前的 Activity作为context传入
         * @param text 要显示的文本
         */
        @JvmStatic
        fun toast(context: Context, text: String?) {
            // The application context is passed so the toast does not keep the caller's Activity.
            build(context.applicationContext) {
                this.duration = Toast.LENGTH_SHORT
                this.text = text
            }.show()
        }

        /**
         * 显示文字型Toast
         * @param context 例如当前的 Activity作为context传入
         * @param text 要显示的文本
         */
        @JvmStatic
        fun toastLong(context: Context, text: String?) {
            build(context.applicationContext) {
                this.duration = Toast.LENGTH_LONG
                this.text = text
            }.show()
        }

        /**
         * 显示成功型Toast
         * @param context 例如当前的 Activity作为context传入
         * @param text 要显示的文本
         */
        @JvmStatic
        fun toastSuccess(context: Context, text: String? = "") {
            // With the default empty text this shows the icon alone, with its text row hidden in
            // the custom-view branch.
            build(context.applicationContext) {
                this.duration = Toast.LENGTH_SHORT
                this.text = text
                this.icon = R.drawable.hmui_pop_icon_success
            }.show()
        }

        /**
         * 显示失败型Toast
         * @param context 例如当前的 Activity作为context传入
         * @param text 要显示的文本
         */
        @JvmStatic
        fun toastFail(context: Context, text: String? = "") {
            build(context.applicationContext) {
                this.duration = Toast.LENGTH_SHORT
                this.text = text
                this.icon = R.drawable.hmui_pop_icon_failed
            }.show()
        }

        /**
         * 显示警告型Toast
         * @param context 例如当前的 Activity作为context传入
         * @param text 要显示的文本
         */
        @JvmStatic
        fun toastWarning(context: Context, text: String? = "") {
            build(context.applicationContext) {
                this.duration = Toast.LENGTH_SHORT
                this.text = text
                this.icon = R.drawable.hmui_pop_icon_alert
            }.show()
        }
    }
}
