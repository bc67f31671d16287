/*
 * Shows a message as a bottom sheet that closes on an outside touch, built from a PageMessageData
 * in fragment arguments. onViewCreated reads the message and calls bindViews. bindViews fills the
 * title and subtitle, sets a bitmap behind them when getBitmap() returns one, and wires
 * backGroundPic and tvCancel to the message's button menus. Every click clears notifyOnDismiss
 * before dismissing, so the dismiss listener reports through the close callback only when the
 * sheet closes some other way, such as an outside touch.
 */
package com.cytavel.vehicle.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getSubTitleText
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.PageMessageData
import com.yanzhenjie.permission.AndPermission

class SimpleBottomDialog : BlockStyleNotDialog() {

    companion object {
        private const val pageMessageKey = "page_message"
        private const val bizTypeKey = "biz_type"

        fun newInstance(pageMessageData: PageMessageData, bizType: String): SimpleBottomDialog {
            return SimpleBottomDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(pageMessageKey, pageMessageData)
                    putString(bizTypeKey, bizType)
                }
            }
        }
    }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun getLayoutResId() = R.layout.dialog_simple_bottom

    override fun isBottomSheet() = true

    private var pageMessage: PageMessageData? = null
    /**
     * Starts true and is cleared by any button click. The dismiss listener checks it so a close is
     * not reported after a click has already reported through the confirm callback.
     */
    private var notifyOnDismiss = true

    override fun onContentReady() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCanceledOnTouchOutside(true)
        pageMessage = arguments?.getSerializable(pageMessageKey) as? PageMessageData
        bindViews()
    }

    @Suppress("DuplicatedCode")
    private fun bindViews() {
        pageMessage?.run {

            // When getBitmap() returns null, backGroundPic keeps whatever image the layout gives
            // it.
            val ivBackground = getBitmap()

            if (ivBackground != null) {
                view?.findViewById<ImageView>(R.id.backGroundPic)?.setImageBitmap(ivBackground)
            }

            val contentData = pageMessage!!.contentData
            view!!.findViewById<TextView>(R.id.tvTitle).text = getTitleText(hostActivity, contentData)
            // An empty mainTitle replaces the getTitleText result with the fallback text. Unlike
            // BlockStyleNotDialogTwo, there is no error layout here; the sheet still shows its
            // buttons.
            if (TextUtils.isEmpty(contentData.mainTitle)) {
                view!!.findViewById<TextView>(R.id.tvTitle).text = "系统出错，稍后再试"
            }
            view!!.findViewById<TextView>(R.id.tvSubTitle).text = getSubTitleText(hostActivity, contentData)

            // INVISIBLE rather than GONE keeps the subtitle's space, so the rest of the layout
            // does not shift when there is no content.
            if (TextUtils.isEmpty(contentData.content)) {
                view!!.findViewById<TextView>(R.id.tvSubTitle).visibility = View.INVISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
            }
            if (contentData.buttonMenus.isEmpty()) {
                //do nothing
            } else {
                // With one menu, the click target for confirm is backGroundPic rather than
                // tvConfirm; tvConfirm only shows the menu text. The click reports index 0.
                if (contentData.buttonMenus.size == 1) {

                    view!!.findViewById<AppCompatTextView>(R.id.tvCancel).visibility = View.GONE
                    view!!.findViewById<View>(R.id.middleView).visibility = View.GONE
                    view!!.findViewById<AppCompatTextView>(R.id.tvConfirm).visibility = View.VISIBLE
                    val buttonMenuConfirm = contentData.buttonMenus[0]
                    view!!.findViewById<AppCompatTextView>(R.id.tvConfirm).text = buttonMenuConfirm.showData
                    view!!.findViewById<ImageView>(R.id.backGroundPic).setOnClickListener(View.OnClickListener {
                        notifyOnDismiss = false
                        if (pageMessage!!.permission > 0) {
                            AndPermission.with(context).runtime().setting().start()
                            getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, true, 0)
                        } else {
                            WebStarter
                                .with(context).url(buttonMenuConfirm.url)
                                .start()
                            getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, !TextUtils.isEmpty(buttonMenuConfirm.url), 0)
                        }
                        dismiss()
                    }
                    )
                }
                // With two menus, backGroundPic confirms with the second entry (index 1) and
                // tvCancel uses the first (index 0). Visibility of tvCancel and middleView is left
                // as the layout sets it.
                if (contentData.buttonMenus.size == 2) {
                    val buttonMenuCancel = contentData.buttonMenus[0]
                    val buttonMenuConfirm = contentData.buttonMenus[1]
                    view!!.findViewById<AppCompatTextView>(R.id.tvCancel).text = buttonMenuCancel.showData
                    view!!.findViewById<AppCompatTextView>(R.id.tvConfirm).text = buttonMenuConfirm.showData
                    view!!.findViewById<ImageView>(R.id.backGroundPic)
                        .setOnClickListener(View.OnClickListener {
                            notifyOnDismiss = false
                            if (pageMessage!!.permission > 0) {
                                AndPermission.with(context).runtime().setting().start()
                                getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, true, 1)
                            } else {
                                WebStarter
                                    .with(context).url(buttonMenuConfirm.url)
                                    .start()
                                getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, !TextUtils.isEmpty(buttonMenuConfirm.url), 1)
                            }
                            dismiss()
                        }
                        )
                    view!!.findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener(View.OnClickListener {
                        notifyOnDismiss = false
                        WebStarter
                            .with(context).url(buttonMenuCancel.url)
                            .start()
                        getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, !TextUtils.isEmpty(buttonMenuCancel.url), 0)
                        dismiss()
                    }
                    )

                }
            }

            // This listener runs on every dismiss, including those started by button clicks, which
            // is why it checks notifyOnDismiss before calling the close callback.
            setOnDismissListener {
                if (notifyOnDismiss) {
                    pageMessage?.let { message ->
                        getCloseCallback()?.invoke(message.msgId, message.msgBizCode)
                    }
                }
            }
        }

    }

}
