/*
 * Shows one page message as a block-style card, choosing between an error layout and a content
 * layout with a title, subtitle, icon and up to two buttons. newInstance puts the message and a
 * biz type into the arguments. onCreateView reads the message back into pageMessage, and
 * onViewCreated then calls bindContent to fill the views. Button taps open the button's url
 * through WebStarter and report msgId, msgBizCode and a flag of 0 or 1 to the inherited
 * buttonCallback.
 */
package com.cytavel.vehicle.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.vehicle.getTitleText
import com.cytavel.vehicle.http.model.ButtonMenu
import com.cytavel.vehicle.http.model.ContentData
import com.cytavel.vehicle.http.model.PageMessageData

class BlockStyleFragmentTwo : BlockStyleFragment() {

    /**
     * Stays null if the argument is missing or is not a PageMessageData; bindContent then leaves
     * every view as inflated.
     */
    private var pageMessage: PageMessageData? = null

    companion object {

        private const val PAGE_MESSAGE_KEY = "page_message"
        private const val BIZ_TYPE_KEY = "biz_type"

        /**
         * Use this factory instead of the constructor, since pageMessage and the biz type come
         * only from these arguments.
         */
        fun newInstance(pageMessageData: PageMessageData, bizType: String): BlockStyleFragmentTwo {
            val fragment = BlockStyleFragmentTwo()

            val bundle = Bundle()
            bundle.putSerializable(PAGE_MESSAGE_KEY, pageMessageData)
            bundle.putString(BIZ_TYPE_KEY, bizType)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Handles the only button of a one-button message and reports flag 0.
         */
        private fun openConfirmMenu(
            fragment: BlockStyleFragmentTwo,
            buttonMenuConfirm: ButtonMenu,
            pageMessage: PageMessageData,
            view: View
        ) {
            WebStarter.with(fragment.context).url(buttonMenuConfirm.url).start()
            // When no callback is set, the tap only opens the page.
            val listener = fragment.buttonCallback
            listener?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 0)
        }

        /**
         * Handles the first of two buttons; it reports the same flag 0 as the single-button case.
         */
        private fun openCancelMenu(
            fragment: BlockStyleFragmentTwo,
            buttonMenuCancel: ButtonMenu,
            pageMessage: PageMessageData,
            view: View
        ) {
            WebStarter.with(fragment.context).url(buttonMenuCancel.url).start()
            val listener = fragment.buttonCallback
            listener?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 0)
        }

        /**
         * Handles the second of two buttons, the only path that reports flag 1.
         */
        private fun openSecondConfirmMenu(
            fragment: BlockStyleFragmentTwo,
            buttonMenuConfirm: ButtonMenu,
            pageMessage: PageMessageData,
            view: View
        ) {
            WebStarter.with(fragment.context).url(buttonMenuConfirm.url).start()
            val listener = fragment.buttonCallback
            listener?.invoke(pageMessage.msgId, pageMessage.msgBizCode, 1)
        }
    }

    override fun releaseResources() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is read here, before onViewCreated runs bindContent, so the field is set when
        // binding needs it.
        pageMessage = arguments?.getSerializable(PAGE_MESSAGE_KEY) as? PageMessageData
        return inflater.inflate(R.layout.fragment_style_block_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
    }

    /**
     * This is true for a null templateStyle and for any other value, for example "001".
     */
    private fun isTemplateStyleNot002(pageMessage: PageMessageData): Boolean {
        return "002" != pageMessage.templateStyle
    }

    private fun isMainTitleEmpty(contentData: ContentData): Boolean {
        return TextUtils.isEmpty(contentData.mainTitle)
    }

    /**
     * This relies on the fragment view existing, because every view!! throws otherwise;
     * onViewCreated is the only caller shown.
     */
    private fun bindContent() {
        val pageMessage = this.pageMessage
        if (pageMessage != null) {
            val contentData = pageMessage.contentData
            // Anything other than template 002 with a main title falls back to the error layout
            if (isTemplateStyleNot002(pageMessage) || isMainTitleEmpty(contentData)) {
                view!!.findViewById<View>(R.id.llContainerRight).visibility = View.GONE
                view!!.findViewById<View>(R.id.llContainerError).visibility = View.VISIBLE
                val url = "https://resource.51downapp.cn/bg_error.png"
                // Glide.with(fragment) ties the image request to this fragment's lifecycle.
                Glide.with(this@BlockStyleFragmentTwo).load(url).into(view!!.findViewById<View>(R.id.ivError) as ImageView)
            } else {
                view!!.findViewById<View>(R.id.llContainerError).visibility = View.GONE
                view!!.findViewById<View>(R.id.llContainerRight).visibility = View.VISIBLE

                (view!!.findViewById<View>(R.id.tvTitle) as TextView).text = getTitleText(context, contentData)
                (view!!.findViewById<View>(R.id.tvSubTitle) as TextView).text = contentData.content

                // An empty or null content hides the subtitle, so no blank row is left under the
                // title.
                if (TextUtils.isEmpty(contentData.content)) {
                    view!!.findViewById<View>(R.id.tvSubTitle).visibility = View.GONE
                } else {
                    view!!.findViewById<View>(R.id.tvSubTitle).visibility = View.VISIBLE
                }

                val msgIconType = pageMessage.msgIconType
                // "1" gives the warning icon and "2" the error icon; any other value, including
                // null, also gives the warning icon.
                if ("1" == msgIconType) {
                    (view!!.findViewById<View>(R.id.icWarn) as ImageView).setImageResource(R.drawable.ic_warn)
                } else if ("2" == msgIconType) {
                    (view!!.findViewById<View>(R.id.icWarn) as ImageView).setImageResource(R.drawable.ic_error)
                } else { //默认警告icon
                    (view!!.findViewById<View>(R.id.icWarn) as ImageView).setImageResource(R.drawable.ic_warn)
                }

                // Only sizes 1 and 2 are handled. With three menus neither branch runs, so the
                // buttons keep their layout defaults and get no click listeners.
                if (!contentData.buttonMenus.isEmpty()) {
                    if (contentData.buttonMenus.size == 1) {
                        view!!.findViewById<View>(R.id.tvCancel).visibility = View.GONE
                        view!!.findViewById<View>(R.id.tvConfirm).visibility = View.VISIBLE
                        // A single menu always goes on the confirm button, and cancel is hidden.
                        val buttonMenu = contentData.buttonMenus[0]
                        (view!!.findViewById<View>(R.id.tvConfirm) as TextView).text = buttonMenu.showData
                        view!!.findViewById<View>(R.id.tvConfirm).setOnClickListener { view: View -> openConfirmMenu(this, buttonMenu, pageMessage, view) }
                    }

                    if (contentData.buttonMenus.size == 2) {
                        view!!.findViewById<View>(R.id.tvCancel).visibility = View.VISIBLE
                        view!!.findViewById<View>(R.id.tvConfirm).visibility = View.VISIBLE
                        // For two menus, index 0 fills cancel and index 1 fills confirm.
                        val buttonMenuCancel = contentData.buttonMenus[0]
                        (view!!.findViewById<View>(R.id.tvCancel) as TextView).text = buttonMenuCancel.showData
                        val buttonMenuConfirm = contentData.buttonMenus[1]
                        (view!!.findViewById<View>(R.id.tvConfirm) as TextView).text = buttonMenuConfirm.showData
                        view!!.findViewById<View>(R.id.tvCancel).setOnClickListener { view: View -> openCancelMenu(this, buttonMenuCancel, pageMessage, view) }
                        view!!.findViewById<View>(R.id.tvConfirm).setOnClickListener { view: View -> openSecondConfirmMenu(this, buttonMenuConfirm, pageMessage, view) }
                    }
                }
            }

            // A missing biz type counts as "hitch". "hitch" selects the first confirm background
            // and any other value the second; this runs in the error branch too.
            val bizType = arguments?.getString(BIZ_TYPE_KEY) ?: "hitch"

            (view!!.findViewById<View>(R.id.tvConfirm) as TextView).setBackgroundResource(if ("hitch" == bizType) R.drawable.bg_shape_corner_8_1fa4fe_02d4fc else R.drawable.bg_shape_corner_8_03b1bc_09d78e)

            // This also runs after the error branch. INVISIBLE keeps the buttons' space in the
            // layout, and disabling them stops any click.
            if (contentData.buttonMenus.isEmpty()) {
                view!!.findViewById<View>(R.id.tvCancel).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.tvConfirm).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.tvCancel).isEnabled = false
                view!!.findViewById<View>(R.id.tvConfirm).isEnabled = false
            }
        }
    }
}
