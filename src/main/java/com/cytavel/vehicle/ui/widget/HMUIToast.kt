/*
 * Shows short or long Android toasts, optionally with a failure, success or alert icon. Each
 * public entry point fills a Builder through a lambda, builds an instance from the application
 * context and calls show(). The companion fields hold the last toast, text, icon and show time
 * across all calls. Because of them, a new toast cancels the previous one, and an identical text
 * and icon pair is dropped if it comes within 2000 ms. When the app is in the background on an API
 * level above Q, show() uses a plain text toast; otherwise it uses a centered custom layout.
 */
package com.cytavel.vehicle.ui.widget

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

@Deprecated("不在更新，请使用com.cytavel.ui.widget.HMUIToast", ReplaceWith("com.cytavel.ui.widget.HMUIToast"))
class HMUIToast private constructor(builder: Builder) {

    /**
     * Holds the values that build's lambda assigns. An icon of -1 means no icon, and show() treats
     * any negative icon as text-only.
     */
    private class Builder(var context: Context) {

        var text: String? = ""

        var icon: Int = -1

        var duration: Int = 0

        fun build(): HMUIToast {
            return HMUIToast(this)
        }
    }

    companion object {
        /**
         * Weak, so the companion does not keep a finished toast reachable but can still cancel it
         * while it exists.
         */
        private var lastToast: WeakReference<Toast>? = null
        private var lastText: String? = ""
        private var lastIcon = -1
        /**
         * -1 before the first toast, so the elapsed-time check in show() cannot block that first
         * toast.
         */
        private var lastShowTime: Long = -1

        /**
         * Runs the caller's block on a fresh Builder and then constructs the toast from it.
         */
        private fun build(context: Context, block: Builder.() -> Unit): HMUIToast {
            val builder = Builder(context)
            block(builder)
            return builder.build()
        }

        /**
         * 土司通用方法
         */
        @JvmStatic
        fun toast(context: Context, text: String?) {
            build(context.applicationContext) {
                this.text = text
                duration = Toast.LENGTH_SHORT
            }.show()
        }

        @JvmStatic
        fun toastLong(context: Context, text: String?) {
            build(context.applicationContext) {
                this.text = text
                duration = Toast.LENGTH_LONG
            }.show()
        }

        /**
         * 土司-错误
         */
        @JvmStatic
        fun toastFail(context: Context, text: String? = "") {
            build(context.applicationContext) {
                this.text = text
                icon = R.drawable.hmui_pop_icon_failed
                duration = Toast.LENGTH_SHORT
            }.show()
        }

        /**
         * 吐司 成功
         */
        @JvmStatic
        fun toastSuccess(context: Context, text: String? = "") {
            build(context.applicationContext) {
                this.text = text
                icon = R.drawable.hmui_pop_icon_success
                duration = Toast.LENGTH_SHORT
            }.show()
        }

        /**
         * 土司 警告
         */
        @JvmStatic
        fun toastWarning(context: Context, text: String? = "") {
            build(context.applicationContext) {
                this.text = text
                icon = R.drawable.hmui_pop_icon_alert
                duration = Toast.LENGTH_SHORT
            }.show()
        }
    }

    private var text: String? = builder.text
    private var icon: Int = builder.icon
    private var duration: Int = builder.duration
    private var context: Context = builder.context

    private fun show() {
        // Nothing to show. For example, toast(ctx, "") returns silently, while toastFail(ctx)
        // shows the icon alone.
        if (icon < 0 && text.isNullOrEmpty()) {
            return
        }
        // A repeat of the same text and icon is dropped. For example, the same message at t=0 and
        // t=1500 shows once, but at t=2100 it shows again. The last* fields change only inside
        // runCatching, just before show().
        if (lastText == text && lastIcon == icon && System.currentTimeMillis() - lastShowTime < 2000) {
            // 如果text和icon与上一个土司相同 则屏蔽
            return
        }
        // Cancels the previous toast even when the new one differs.
        lastToast?.get()?.cancel()
        // Background case: uses setText only, with no custom view, gravity or icon.
        val toast = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !AppUtils.isAppForeground()) {
            Toast(context).apply {
                // Any exception here is swallowed, and the toast is still stored in lastToast
                // below.
                kotlin.runCatching {
                    val text = text
                    // Blank text becomes "", but lastText still records the original value, so the
                    // duplicate check compares the raw text.
                    val validText = if (text.isNullOrBlank().not()) text else ""
                    this.duration = this@HMUIToast.duration
                    this.setText(validText)
                    lastIcon = icon
                    lastText = text
                    lastShowTime = System.currentTimeMillis()
                    ToastUtils.hook(this)
                    this.show()
                }
            }
        } else {
            Toast(context).apply {
                kotlin.runCatching {
                    this.duration = this@HMUIToast.duration
                    val text = text
                    val validText = if (text.isNullOrBlank().not()) text else ""
                    this.setGravity(Gravity.CENTER, 0, 0)
                    // A negative icon inflates the text layout, whose root is cast to TextView.
                    // Otherwise the image layout is used, and its tip is hidden only for null or
                    // empty text, so whitespace-only text leaves an empty visible tip.
                    val toastView = if (icon < 0) {
                        val view =
                            LayoutInflater.from(context)
                                .inflate(R.layout.hmui_text_toast, null) as TextView
                        view.text = validText
                        view
                    } else {
                        val view = LayoutInflater.from(context)
                            .inflate(R.layout.hmui_image_toast_new, null)
                        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
                        tvTip.text = validText
                        tvTip.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE

                        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
                        ivIcon.setImageResource(icon)
                        view
                    }
                    setView(toastView)
                    lastIcon = icon
                    lastText = text
                    lastShowTime = System.currentTimeMillis()
                    ToastUtils.hook(this)
                    this.show()
                }
            }
        }
        // Stored from both branches, so the next show() can cancel it.
        lastToast = WeakReference(toast)
    }

}
