/*
 * Shows a centered dialog built from a PageMessageData passed in through the fragment arguments,
 * drawing the cached bitmap as a tappable background with a title, subtitle and close icon.
 * newInstance packs the message and business type into a Bundle, and onViewCreated reads the
 * message back and calls bindViews, which fills the views and wires the click and dismiss
 * listeners. The notifyOnDismiss flag links the handlers. A close click leaves it true, so the
 * dismiss listener reports a close through getCloseCallback. A button click clears it first, so
 * only the confirm callback fires.
 */
package com.cytavel.vehicle.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getSubTitleText
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.ContentData
import com.cytavel.vehicle.http.model.PageMessageData
import com.cytavel.vehicle.ui.utils.toPx
import com.yanzhenjie.permission.AndPermission

/**
 * <pre>
 *     desc   : 中部简单
 * </pre>
 */
class SimpleMiddleDialog : BlockStyleNotDialog() {

    companion object {
        /**
         * Argument keys shared by newInstance and onViewCreated; both sides must use the same
         * strings or the message reads back as null.
         */
        private const val PAGE_MESSAGE_KEY = "page_message"
        private const val BIZ_TYPE_KEY = "biz_type"

        /**
         * @param pageMessageData 弹层信息
         * @param bizType         业务类型
         */
        fun newInstance(pageMessageData: PageMessageData, bizType: String): SimpleMiddleDialog {
            val middleDialogFragmentOne = SimpleMiddleDialog()
            val args = Bundle()
            args.putSerializable(PAGE_MESSAGE_KEY, pageMessageData)
            args.putString(BIZ_TYPE_KEY, bizType)
            // Arguments are attached before the fragment is shown, so they are still available if
            // the system recreates it.
            middleDialogFragmentOne.arguments = args
            return middleDialogFragmentOne
        }
    }

    /**
     * Decides whether onDialogDismissed reports a close; it starts true, so dismissal by an
     * outside touch also counts as a close.
     */
    private var notifyOnDismiss: Boolean = true
    private var pageMessage: PageMessageData? = null

    /**
     * Runs for every dismissal, including the one started by onButtonClicked; nothing is reported
     * if pageMessage was never read.
     */
    private fun onDialogDismissed(di: DialogInterface) {
        if (notifyOnDismiss) {
            pageMessage?.let {
                getCloseCallback()?.invoke(it.msgId, it.msgBizCode)
            }
        }
    }

    private fun onCloseClicked(view: View) {
        notifyOnDismiss = true
        dismiss()
    }

    /**
     * Only the first button entry is used. When permission is above zero, it opens the permission
     * settings screen, reports confirm with true and leaves the dialog open. Otherwise it opens
     * the button url, reports whether that url was non-empty, then dismisses.
     */
    private fun onButtonClicked(contentData: ContentData, pageMessage: PageMessageData, view: View) {
        // Cleared before any dismiss so the dismiss listener does not also send a close callback.
        notifyOnDismiss = false
        val button = contentData.buttonMenus[0]
        if (pageMessage.permission > 0) {
            AndPermission.with(context)
                .runtime()
                .setting()
                .start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, true, 0)
        } else {
            WebStarter.with(context).url(button.url).start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, !TextUtils.isEmpty(button.url), 0)
            dismiss()
        }
    }

    private fun bindViews() {
        pageMessage?.let {
            val contentData = it.contentData
            getBitmap()?.let { bitmap ->
                view?.findViewById<ImageView>(R.id.backGroundPic)
                    ?.setImageBitmap(bitmap)
            }

            // For message code h011, the title and subtitle lose their start margin, are
            // constrained to the background's end, and get text sizes 18 and 20.
            if (it.msgBizCode == "h011") {
                view?.findViewById<TextView>(R.id.tvTitle)?.let {
                    val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginStart = 0.toPx()
                    layoutParams.endToEnd = R.id.backGroundPic
                    it.layoutParams = layoutParams
                }
                view?.findViewById<TextView>(R.id.tvTitle)
                    ?.textSize = 18F
                view?.findViewById<TextView>(R.id.tvSubTitle)?.let {
                    val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginStart = 0.toPx()
                    layoutParams.endToEnd = R.id.backGroundPic
                    layoutParams.topMargin = 6.toPx()
                    it.layoutParams = layoutParams
                }
                view?.findViewById<TextView>(R.id.tvSubTitle)
                    ?.textSize = 20F
            }

            view?.findViewById<TextView>(R.id.tvTitle)!!
                .text = getTitleText(hostActivity, contentData)
            view?.findViewById<TextView>(R.id.tvSubTitle)!!
                .text = getSubTitleText(hostActivity, contentData)
            // INVISIBLE rather than GONE keeps the subtitle's space, so the surrounding layout
            // does not shift when the content is empty.
            view?.findViewById<TextView>(R.id.tvSubTitle)!!
                .visibility = if (TextUtils.isEmpty(contentData.content)) View.INVISIBLE else View.VISIBLE

            // The background becomes the tap target only when a button exists, because
            // onButtonClicked reads index 0.
            if (contentData.buttonMenus.isNotEmpty()) {
                view?.findViewById<ImageView>(R.id.backGroundPic)
                    ?.setOnClickListener { view -> onButtonClicked(contentData, it, view) }
            }
            view?.findViewById<ImageView>(R.id.closeIcon)
                ?.setOnClickListener { view -> onCloseClicked(view) }
            // The dismiss listener is set only when pageMessage is present, so without a message
            // no callback is sent on dismiss.
            setOnDismissListener(DialogInterface.OnDismissListener { di -> onDialogDismissed(di) })
        }
    }

    override fun onContentReady() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_simple_middle
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onResume() {
        super.onResume()
        // Passes 0.8 to setDialogWidth on every resume, not just the first.
        setDialogWidth(0.8f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCanceledOnTouchOutside(true)
        // A missing or wrongly typed argument gives null here, and bindViews then does nothing.
        pageMessage = this.arguments?.getSerializable(PAGE_MESSAGE_KEY) as? PageMessageData
        bindViews()
    }
}
