/*
 * Renders a page message as an embedded block, either as an error panel with a remote image or as
 * a panel with a title, subtitle, icon and one or two buttons. newInstance stores the message and
 * business type in the arguments. onCreateView reads the message and inflates the layout, then
 * onViewCreated calls bindViews, which relies on requireView and so must run after the view
 * exists. Each button opens its url through WebStarter and reports through buttonCallback, passing
 * 1 for the confirm button of a pair and 0 for a single or cancel button. The business type only
 * picks the confirm button background.
 */
package com.cytavel.vehicle.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.ButtonMenu
import com.cytavel.vehicle.http.model.ContentData
import com.cytavel.vehicle.http.model.PageMessageData

class BlockStyleFragmentOne : BlockStyleFragment() {

    companion object {
        private const val PAGE_MESSAGE_KEY = "page_message"
        private const val BIZ_TYPE_KEY = "biz_type"

        /**
         * @param pageMessageData 弹层信息
         * @param bizType         业务类型
         */
        fun newInstance(pageMessageData: PageMessageData, bizType: String): BlockStyleFragmentOne {
            val blockStyleFragmentOne = BlockStyleFragmentOne()
            val args = Bundle()
            args.putSerializable(PAGE_MESSAGE_KEY, pageMessageData)
            args.putString(BIZ_TYPE_KEY, bizType)
            blockStyleFragmentOne.arguments = args
            return blockStyleFragmentOne
        }
    }

    /**
     * Set in onCreateView before bindViews runs in onViewCreated; it is null when the argument is
     * missing or not a PageMessageData.
     */
    private var pageMessage: PageMessageData? = null

    /**
     * A lone button reports 0 in the last callback argument, the same as cancel, so only the
     * second of two buttons reports 1.
     */
    private fun onSingleButtonClicked(buttonMenuConfirm: ButtonMenu, pageMessage: PageMessageData, view: View) {
        WebStarter.with(context).url(buttonMenuConfirm.url).start()

        buttonCallback?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 0)
    }

    private fun onConfirmClicked(buttonMenuConfirm: ButtonMenu, pageMessage: PageMessageData, view: View) {
        WebStarter.with(context).url(buttonMenuConfirm.url).start()

        buttonCallback?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 1)
    }

    private fun onCancelClicked(
        buttonMenuCancel: ButtonMenu,
        pageMessage: PageMessageData,
        view: View
    ) {
        WebStarter.with(context).url(buttonMenuCancel.url).start()

        buttonCallback?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 0)
    }

    private fun isMainTitleEmpty(data: ContentData): Boolean {
        return TextUtils.isEmpty(data.mainTitle)
    }

    /**
     * Any templateStyle other than "001" counts as custom and sends bindViews to the error panel.
     */
    private fun hasCustomTemplate(data: PageMessageData): Boolean {
        return "001" != data.templateStyle
    }

    private fun bindViews() {
        pageMessage?.let {
            val contentData = it.contentData
            // The error panel is used when the template is custom or the main title is empty; the
            // other panel is hidden so only one of the two is visible.
            if (hasCustomTemplate(it) || isMainTitleEmpty(contentData)) {
                requireView().findViewById<LinearLayout>(R.id.llContainerRight).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainerError).visibility = View.VISIBLE
                Glide.with(this@BlockStyleFragmentOne).load("https://resource.example/bg_error.png").into(requireView().findViewById<ImageView>(R.id.ivError))
            } else {
                requireView().findViewById<LinearLayout>(R.id.llContainerError).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainerRight).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTitle).text = getTitleText(context, contentData)
                requireView().findViewById<TextView>(R.id.tvSubTitle).text = contentData.content
                // Unlike the dialog, an empty subtitle is GONE here, so it takes no space in the
                // panel.
                if (TextUtils.isEmpty(contentData.content)) {
                    requireView().findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
                }
                // Icon type "2" selects the error icon; "1" and every other value fall back to the
                // warning icon.
                when (it.msgIconType) {
                    "1" -> {
                        requireView().findViewById<ImageView>(R.id.icWarn).setImageResource(R.drawable.ic_warn)
                    }
                    "2" -> {
                        requireView().findViewById<ImageView>(R.id.icWarn).setImageResource(R.drawable.ic_error)
                    }
                    else -> {
                        requireView().findViewById<ImageView>(R.id.icWarn).setImageResource(R.drawable.ic_warn)
                    }
                }
                // Only sizes 1 and 2 are handled here. With three or more entries neither branch
                // runs, so the button texts and listeners keep their layout defaults.
                if (contentData.buttonMenus.isNotEmpty()) {
                    if (contentData.buttonMenus.size == 1) {
                        requireView().findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                        val button = contentData.buttonMenus[0]
                        requireView().findViewById<TextView>(R.id.tvConfirm).text = button.showData
                        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener { view -> onSingleButtonClicked(button, it, view) }
                    }
                    if (contentData.buttonMenus.size == 2) {
                        requireView().findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                        // In a pair, index 0 is cancel and index 1 is confirm.
                        val buttonCancel = contentData.buttonMenus[0]
                        requireView().findViewById<TextView>(R.id.tvCancel).text = buttonCancel.showData
                        val buttonConfirm = contentData.buttonMenus[1]
                        requireView().findViewById<TextView>(R.id.tvConfirm).text = buttonConfirm.showData
                        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { view ->
                            onCancelClicked(buttonCancel, it, view)
                        }
                        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener { view ->
                            onConfirmClicked(buttonConfirm, it, view)
                        }
                    }
                }
            }

            // A missing biz type falls back to "hitch", which selects the first background; any
            // other value selects the second.
            val bizType = this.arguments?.getString(BIZ_TYPE_KEY) ?: "hitch"
            requireView().findViewById<TextView>(R.id.tvConfirm).setBackgroundResource(if (bizType == "hitch") R.drawable.bg_shape_corner_8_1fa4fe_02d4fc else R.drawable.bg_shape_corner_8_03b1bc_09d78e)
            // These visibility lines run for both panels and so decide the final button state. For
            // example, a list with one entry leaves confirm VISIBLE and cancel GONE, and an empty
            // list hides both.
            requireView().findViewById<TextView>(R.id.tvConfirm).visibility = if (contentData.buttonMenus.isEmpty()) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCancel).visibility = if (contentData.buttonMenus.isEmpty() || contentData.buttonMenus.size == 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Nothing to release, since views are looked up each time rather than kept in fields.
     */
    override fun releaseResources() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before inflation so the message is ready when onViewCreated binds the views.
        pageMessage = this.arguments?.getSerializable(PAGE_MESSAGE_KEY) as? PageMessageData
        return inflater.inflate(R.layout.fragment_style_block_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }
}
