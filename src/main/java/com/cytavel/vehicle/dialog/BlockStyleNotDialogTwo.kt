/*
 * Shows a centred message dialog that cannot be cancelled, built from a PageMessageData passed in
 * fragment arguments. newInstance packs the message and biz type into a Bundle, and onViewCreated
 * reads the message back and calls bindViews. bindViews shows either an error layout or a content
 * layout. In the content layout, one or two button menus are wired so that a click opens the menu
 * URL with WebStarter or opens the permission settings screen, reports through
 * getConfirmCallback(), then dismisses. The confirm button's background is picked last, from the
 * biz type.
 */
package com.cytavel.vehicle.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getSubTitleText
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.ContentData
import com.cytavel.vehicle.http.model.PageMessageData
import com.yanzhenjie.permission.AndPermission

class BlockStyleNotDialogTwo : BlockStyleNotDialog() {

    companion object {
        private const val pageMessageKey = "page_message"
        private const val bizTypeKey = "biz_type"

        /**
         * The message and biz type travel in the arguments Bundle, so they are restored with the
         * fragment; onViewCreated and bindViews read them back with the same two keys.
         */
        fun newInstance(pageMessageData: PageMessageData, bizType: String): BlockStyleNotDialogTwo {
            return BlockStyleNotDialogTwo().apply {
                arguments = Bundle().apply {
                    putSerializable(pageMessageKey, pageMessageData)
                    putString(bizTypeKey, bizType)
                }
            }
        }
    }

    /**
     * Set in onViewCreated; stays null if the argument is missing or is not a PageMessageData, and
     * in that case bindViews binds nothing.
     */
    private var pageMessage: PageMessageData? = null

    override fun getLayoutResId() = R.layout.dialog_style_bottom_two

    override fun onResume() {
        super.onResume()
        setDialogWidth(0.91F)
    }

    /**
     * Left empty because all binding happens in onViewCreated through bindViews.
     */
    override fun onContentReady() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both outside touch and cancel are disabled, so the dialog closes only through its own
        // click handlers, and each of them invokes a callback before dismiss().
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        pageMessage = arguments?.getSerializable(pageMessageKey) as? PageMessageData
        bindViews()
    }

    private fun bindViews() {
        pageMessage?.let {
            val contentData = pageMessage!!.contentData

            val isNonStandardStyle = isNonStandardTemplate(it)
            // The error layout is used when templateStyle is not "103", or when the content lacks
            // a title or first button text; only tvConfirm is wired there, reporting false and
            // index 0.
            if (isNonStandardStyle || isContentInvalid(contentData)) {
                view!!.findViewById<LinearLayout>(R.id.llContainerRight).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llContainerError).visibility = View.VISIBLE
                Glide.with(this@BlockStyleNotDialogTwo).load("https://cdn.example/bg_error.png").into(view!!.findViewById<ImageView>(R.id.ivError))
                view!!.findViewById<TextView>(R.id.tvConfirm).text = "我知道了"
                view!!.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                    getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, false, 0)
                    dismiss()
                }
            } else {
                view!!.findViewById<LinearLayout>(R.id.llContainerError).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llContainerRight).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvTitle).text = getTitleText(hostActivity, contentData)
                view!!.findViewById<TextView>(R.id.tvSubTitle).text = getSubTitleText(hostActivity, contentData)
                if (TextUtils.isEmpty(contentData.content)) {
                    view!!.findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
                }
                // The content branch never sees an empty list here, since isContentInvalid already
                // sends empty menus to the error layout.
                if (contentData.buttonMenus.isEmpty()) {
                    //do nothing
                } else {
                    // With a single menu, its entry becomes the confirm button and reports index
                    // 0.
                    if (contentData.buttonMenus.size == 1) {
                        view!!.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                        val buttonMenuConfirm = contentData.buttonMenus[0]
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = buttonMenuConfirm.showData
                        view!!.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                            // permission > 0 opens the permission settings and always reports
                            // true. Otherwise the URL is opened and true is reported only for a
                            // non-empty URL; for example, url "" reports false.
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
                    }
                    // Three or more menus match neither size branch, so no button listener is set
                    // for them.
                    if (contentData.buttonMenus.size == 2) {
                        // The first entry is cancel and reports index 0; the second is confirm and
                        // reports index 1.
                        val buttonMenuCancel = contentData.buttonMenus[0]
                        val buttonMenuConfirm = contentData.buttonMenus[1]
                        view!!.findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvCancel).text = buttonMenuCancel.showData
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = buttonMenuConfirm.showData
                        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                            WebStarter
                                .with(context).url(buttonMenuCancel.url)
                                .start()
                            getConfirmCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode, !TextUtils.isEmpty(buttonMenuCancel.url), 0)
                            dismiss()
                        }
                        view!!.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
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
                    }

                }
                // The close icon is wired only in the content layout, and it reports through the
                // close callback rather than the confirm callback.
                view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                    getCloseCallback()?.invoke(pageMessage!!.msgId, pageMessage!!.msgBizCode)
                    dismiss()
                }
            }

            // A missing biz type counts as "hitch". That value gets the first drawable and any
            // other value gets the second, in both layouts.
            val bizType = arguments?.getString(bizTypeKey) ?: "hitch"
            view!!.findViewById<TextView>(R.id.tvConfirm).setBackgroundResource(if (bizType == "hitch") R.drawable.bg_shape_corner_8_1fa4fe_02d4fc else R.drawable.bg_shape_corner_8_03b1bc_09d78e)
        }

    }

    /**
     * The checks are ordered so that an empty buttonMenus short-circuits before buttonMenus[0] is
     * read. For example, mainTitle "" alone already makes the content invalid.
     */
    private fun isContentInvalid(data: ContentData) = TextUtils.isEmpty(data.mainTitle) || data.buttonMenus.isEmpty() || TextUtils.isEmpty(data.buttonMenus[0].showData)

    /**
     * True for any templateStyle other than "103", including null.
     */
    private fun isNonStandardTemplate(data: PageMessageData) = "103" != data.templateStyle

}
