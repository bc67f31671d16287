/*
 * Shows a bottom-sheet message dialog built from a PageMessageData in the fragment arguments,
 * choosing between an error layout and a normal layout with one or two menu buttons. newInstance
 * packs the message and a business type into the Bundle; onViewCreated reads the message back and
 * calls renderContent, which picks the layout and wires each button to a handler. Each handler
 * reports to the confirm or close callback and then dismisses the dialog. The business type only
 * picks the confirm button's background.
 */
package com.cytavel.vehicle.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getSubTitleText
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.ButtonMenu
import com.cytavel.vehicle.http.model.ContentData
import com.cytavel.vehicle.http.model.PageMessageData
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.dialog_style_bottom_one.view.*

class BlockStyleNotDialogOne : BlockStyleNotDialog() {
    // Null until onViewCreated reads it; if the argument is missing or is not a PageMessageData,
    // the as? cast leaves it null and renderContent draws nothing.
    private var pageMessage: PageMessageData? = null

    companion object {
        private const val PAGE_MESSAGE_KEY = "page_message"
        private const val BIZ_TYPE_KEY = "biz_type"

        /**
         * Values travel through the arguments Bundle rather than constructor parameters, so they
         * come back when the system recreates the fragment; putSerializable requires
         * PageMessageData to be Serializable.
         */
        fun newInstance(
            pageMessageData: PageMessageData,
            bizType: String
        ): BlockStyleNotDialogOne {
            val dialog = BlockStyleNotDialogOne()
            val bundle = Bundle()
            bundle.putSerializable(PAGE_MESSAGE_KEY, pageMessageData)
            bundle.putString(BIZ_TYPE_KEY, bizType)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_style_bottom_one
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun isBottomSheet(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With isCancelable set to false as well, outside touches and the back key don't close the
        // sheet, so it closes through the dismiss() calls in the click handlers.
        setCanceledOnTouchOutside(false)
        isCancelable = false
        pageMessage = arguments?.getSerializable(PAGE_MESSAGE_KEY) as? PageMessageData

        renderContent()
    }

    override fun onContentReady() {
    }

    private fun renderContent() {
        pageMessage?.let { message ->
            val contentData = message.contentData
            val isNonStandardTemplate = isNonStandardTemplate(message)
            
            // The error layout is used when templateStyle is anything but the literal "101", or
            // when the content lacks a title or a first button label; for example, templateStyle
            // "102" with full content still shows the error layout.
            if (isNonStandardTemplate || isContentInvalid(contentData)) {
                requireView().apply {
                    llContainerRight.visibility = View.GONE
                    llContainerError.visibility = View.VISIBLE

                    Glide.with(this@BlockStyleNotDialogOne)
                        .load("https://cdn.example/bg_error.png")
                        .into(ivError)

                    tvConfirm.text = "我知道了"
                    // In the error layout the confirm button is the only control wired here, and
                    // ivClose gets no listener on this path.
                    tvConfirm.setOnClickListener {
                        onErrorConfirmClicked(message, it)
                    }
                }
            } else {
                requireView().apply {
                    llContainerError.visibility = View.GONE
                    llContainerRight.visibility = View.VISIBLE

                    tvTitle.text = getTitleText(hostActivity, contentData)
                    tvSubTitle.text = getSubTitleText(hostActivity, contentData)

                    // 处理副标题显示
                    if (TextUtils.isEmpty(contentData.content)) {
                        tvSubTitle.visibility = View.GONE
                    } else {
                        tvSubTitle.visibility = View.VISIBLE
                    }

                    // An empty list was already sent to the error layout, so this check always
                    // passes here. One menu fills only the confirm button; two menus map index 0
                    // to cancel and index 1 to confirm. A list of three or more matches neither
                    // branch, so the buttons keep the text, visibility and listeners the layout
                    // gives them.
                    if (contentData.buttonMenus.isNotEmpty()) {
                        if (contentData.buttonMenus.size == 1) {
                            tvCancel.visibility = View.GONE
                            tvConfirm.visibility = View.VISIBLE

                            val buttonMenuConfirm = contentData.buttonMenus[0]
                            tvConfirm.text = buttonMenuConfirm.showData
                            tvConfirm.setOnClickListener {
                                onConfirmMenuClicked(
                                    message,
                                    buttonMenuConfirm,
                                    it
                                )
                            }
                        }
                        if (contentData.buttonMenus.size == 2) {
                            val buttonMenuCancel = contentData.buttonMenus[0]
                            val buttonMenuConfirm = contentData.buttonMenus[1]

                            tvCancel.visibility = View.VISIBLE
                            tvConfirm.visibility = View.VISIBLE

                            tvCancel.text = buttonMenuCancel.showData
                            tvConfirm.text = buttonMenuConfirm.showData

                            tvCancel.setOnClickListener {
                                onCancelMenuClicked(
                                    buttonMenuCancel,
                                    message,
                                    it
                                )
                            }
                            tvConfirm.setOnClickListener {
                                onSecondaryConfirmClicked(
                                    message,
                                    buttonMenuConfirm,
                                    it
                                )
                            }
                        }
                    }

                    ivClose.setOnClickListener {
                        onCloseClicked(message, it)
                    }
                }
            }

            // Runs after both layouts, so the confirm button colour follows the business type
            // either way; a missing argument counts as "hitch", and any other string gets the
            // second drawable.
            val bizType = arguments?.getString(BIZ_TYPE_KEY) ?: "hitch"
            requireView().tvConfirm.setBackgroundResource(
                if (bizType == "hitch") {
                    R.drawable.bg_shape_corner_8_1fa4fe_02d4fc
                } else {
                    R.drawable.bg_shape_corner_8_03b1bc_09d78e
                }
            )
        }
    }

    // Opens the cancel menu's URL through WebStarter, reports with index 0, then closes the
    // dialog; v is not used.
    private fun onCancelMenuClicked(buttonMenuCancel: ButtonMenu, pageMessage: PageMessageData, v: View) {
        WebStarter.with(context).url(buttonMenuCancel.url)
            .start()
        // The flag reports whether the cancel menu that was opened has a URL.
        getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, !TextUtils.isEmpty(buttonMenuCancel.url), 0)
        dismiss()
    }

    private fun onConfirmMenuClicked(pageMessage: PageMessageData, buttonMenuConfirm: ButtonMenu, v: View) {
        // A positive permission value opens the permission settings screen through AndPermission
        // instead of the menu URL, and the callback then gets true whatever the URL holds.
        if (pageMessage.permission > 0) {
            AndPermission.with(context)
                .runtime()
                .setting()
                .start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, true, 0)
        } else {
            WebStarter.with(context).url(buttonMenuConfirm.url)
                .start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, !TextUtils.isEmpty(buttonMenuConfirm.url), 0)
        }
        dismiss()
    }

    // Same steps as onConfirmMenuClicked, except the last callback argument is 1, which is only
    // passed from the second button of a two-menu layout.
    private fun onSecondaryConfirmClicked(pageMessage: PageMessageData, buttonMenuConfirm: ButtonMenu, v: View) {
        if (pageMessage.permission > 0) {
            AndPermission.with(context)
                .runtime()
                .setting()
                .start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, true, 1)
        } else {
            WebStarter.with(context).url(buttonMenuConfirm.url)
                .start()
            getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, !TextUtils.isEmpty(buttonMenuConfirm.url), 1)
        }
        dismiss()
    }

    // Goes to the close callback rather than the confirm one, passing only the message id and biz
    // code.
    private fun onCloseClicked(pageMessage: PageMessageData, v: View) {
        getCloseCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode)
        dismiss()
    }

    // Reports false because nothing is opened on the error path.
    private fun onErrorConfirmClicked(pageMessage: PageMessageData, v: View) {
        getConfirmCallback()?.invoke(pageMessage.msgId, pageMessage.msgBizCode, false, 0)
        dismiss()
    }

    // The checks short-circuit, so buttonMenus[0] is read only when the list is not empty; for
    // example, a message with a title and an empty menu list returns true without indexing.
    private fun isContentInvalid(data: ContentData): Boolean {
        return TextUtils.isEmpty(data.mainTitle)
                || data.buttonMenus.isEmpty()
                || TextUtils.isEmpty(data.buttonMenus[0].showData)
    }

    private fun isNonStandardTemplate(data: PageMessageData): Boolean {
        return data.templateStyle != "101"
    }
}
