/*
 * Shows a centered dialog that hosts an AdWebView, which loads the builder's URL with the
 * builder's hybrid behavior. It is built through ActionHalfScreenDialog.Builder, whose create()
 * passes itself to newInstance. initViews inflates the half-screen layout and wires the web client
 * and close buttons, and initParams starts the load on the web view found through rootView. Unlike
 * the full-screen variant, it passes true to ActionBaseDialog, keeps its window size, and only
 * blocks cancelling by touching outside.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.actions.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.advertbundle.hybrid.behavior.HybridAdvertBehavior
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.AdBuilder
import com.cytavel.advertbundle.operationdialog.basedialog.AdDialogChangedListener
import com.cytavel.advertbundle.view.AdWebView
import com.cytavel.majia.R

class ActionHalfScreenDialog(context: Context) : ActionBaseDialog(Gravity.CENTER, true, context) {


    /**
     * Set once loading succeeds and never cleared here; while false, any load error dismisses the
     * dialog.
     */
    private var isShow = false

    override fun getDialogChangedListener(): AdDialogChangedListener? {
        return builder?.adDialogChangedListener
    }

    override fun initParams() {
        // Loading requires the builder's context to be an Activity, or the cast throws; a missing
        // rootView or web view skips the load silently.
        rootView?.findViewById<AdWebView>(R.id.webView)?.run {
            initHybrid(builder?.context as Activity, builder?.hybridAdvertBehavior)
            loadUrl(builder?.url)
        }
    }

    override fun initViews(): View {
        val childView = View.inflate(builder?.context, R.layout.ad_dialog_action_half_screen, null)
        //设置WebView的监听
        childView.findViewById<AdWebView>(R.id.webView).setWebClientListener(object : AdWebView.AdWebClientListener {
            // Both error overloads dismiss only before the first successful load, so a page
            // already shown stays open on later errors.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (!isShow) {
                    dismiss()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                if (!isShow) {
                    dismiss()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

            }

            override fun onLoadingUrl(url: String?) {

            }

            override fun onPageLoading(view: WebView?, url: String?) {

            }

            // Hides the loading frame and reveals the web view and action close button;
            // adDialogClose is left as it was.
            override fun onLoadingSuccess(view: WebView?, url: String?) {
                isShow = true
                childView.findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                childView.findViewById<AdWebView>(R.id.webView).visibility = View.VISIBLE
                childView.findViewById<AppCompatImageView>(R.id.actionDialogClose).visibility = View.VISIBLE
            }
        })
        //广告弹窗关闭按钮
        childView.findViewById<AppCompatImageView>(R.id.adDialogClose).setOnClickListener {
            dismiss()
        }
        //活动弹窗关闭按钮
        childView.findViewById<AppCompatImageView>(R.id.actionDialogClose).setOnClickListener {
            dismiss()
        }
        return childView
    }

    override fun setupDialogConfig(dialog: Dialog?) {
        // Touches outside the dialog no longer close it, so only the close buttons or a
        // pre-success load error end it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Held by this instance only: set by newInstance to the builder passed for this dialog.
     */
    private var builder: Builder? = null

    companion object {

        @JvmStatic
        fun newInstance(builder: Builder): ActionHalfScreenDialog {
            // The builder is attached after construction; every member that needs it reads it
            // through builder?.
            return ActionHalfScreenDialog(builder.context).also { it.builder = builder }
        }
    }

    /**
     * Chainable setters fill url and hybridAdvertBehavior, which stay null until set.
     */
    class Builder(context: Context) : AdBuilder(context) {

        var url: String? = null

        var hybridAdvertBehavior: HybridAdvertBehavior? = null

        override fun create(): ActionHalfScreenDialog {
            return ActionHalfScreenDialog.newInstance(this)
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setHybridAdvertBehavior(hybrid: HybridAdvertBehavior): Builder {
            this.hybridAdvertBehavior = hybrid
            return this
        }
    }
}
