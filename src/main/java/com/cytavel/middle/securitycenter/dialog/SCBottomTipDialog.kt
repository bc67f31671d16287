/*
 * A bottom-sheet tip dialog with a title, a subtitle and up to two text buttons, configured only
 * through its Builder. build copies the Builder's values onto a new instance and sets built, and
 * onViewCreated then applies them to the layout views. An instance restored by the system has
 * saved state but built false, so it dismisses itself instead of showing empty content.
 */
package com.cytavel.middle.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible

class SCBottomTipDialog : SCBaseDialog() {

    private var title: String? = null
    private var titleSize: Int? = null
    private var subtitle: String? = null
    private var subtitleSize: Int? = null
    private var subtitleColor: Int? = null
    private var leftButtonText: String? = null
    private var leftButtonAction: ((SCBottomTipDialog) -> Unit)? = null
    private var rightButtonText: String? = null
    private var rightButtonAction: ((SCBottomTipDialog) -> Unit)? = null
    /**
     * True only for instances made by Builder.build; onViewCreated uses it to spot a restored
     * instance.
     */
    private var built = false

    /**
     * Null or empty text hides the button. Given an action, the action gets this dialog and
     * decides whether to dismiss it; with no action, a tap just dismisses.
     */
    private fun bindButton(
        textView: TextView,
        text: String?,
        action: ((SCBottomTipDialog) -> Unit)?
    ) {
        if (text.isNullOrEmpty()) {
            textView.gone()
        } else {
            textView.visible()
            textView.text = text
            if (action != null) {
                // 点击按钮时，调用外部传进来的 action
                textView.setOnClickListener {
                    action.invoke(this)
                }
            } else {
                // 默认点击关闭弹窗
                textView.setOnClickListener {
                    dismiss()
                }
            }
        }
    }


    /**
     * Set the text fields directly and the buttons through their setters; a size or color left
     * null keeps the layout's default.
     */
    class Builder {
        var title: String? = null
        var titleSize: Int? = null
        var subtitle: String? = null
        var subtitleSize: Int? = null
        var subtitleColor: Int? = null
        private var leftButtonText: String? = null
        private var leftButtonAction: ((SCBottomTipDialog) -> Unit)? = null
        private var rightButtonText: String? = null
        private var rightButtonAction: ((SCBottomTipDialog) -> Unit)? = null

        /**
         * Passing null or empty text hides the left button; the same rule holds for the right one.
         */
        fun setLeftButton(text: String?, action: ((SCBottomTipDialog) -> Unit)? = null) {
            this.leftButtonText = text
            this.leftButtonAction = action
        }

        fun setRightButton(text: String?, action: ((SCBottomTipDialog) -> Unit)? = null) {
            this.rightButtonText = text
            this.rightButtonAction = action
        }

        // 创建 Dialog 实例
        fun build(): SCBottomTipDialog {
            return SCBottomTipDialog()
                .also {
                    it.title = title
                    it.titleSize = titleSize
                    it.subtitle = subtitle
                    it.subtitleSize = subtitleSize
                    it.subtitleColor = subtitleColor
                    it.leftButtonText = leftButtonText
                    it.leftButtonAction = leftButtonAction
                    it.rightButtonText = rightButtonText
                    it.rightButtonAction = rightButtonAction
                    it.built = true
                }
        }
    }

    /**
     * Makes the base class create a BottomSheetDialog.
     */
    override val isBottomSheetMode: Boolean
        get() = true

    override fun onExtraSetup() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sc_bottom_tip
    }
    override fun getTheme(): Int {
        // Overrides the base choice, so this dialog always uses its own sheet style.
        return R.style.sc_dialog_theme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A system-recreated instance has lost its settings and button actions, so it closes.
        if (savedInstanceState != null && !built) {
            dismiss()
            return
        }
        // Assigned even when null, which shows an empty title.
        this.view!!.findViewById<TextView>(R.id.tvTitle).text = title
        titleSize?.let {
            // TextView.textSize is in sp, so a titleSize of 16 gives 16sp text.
            this.view!!.findViewById<TextView>(R.id.tvTitle).textSize = it.toFloat()
        }
        this.view!!.findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        subtitleSize?.let {
            this.view!!.findViewById<TextView>(R.id.tvSubtitle).textSize = it.toFloat()
        }
        subtitleColor?.let {
            // setTextColor takes a color int, not a color resource id.
            this.view!!.findViewById<TextView>(R.id.tvSubtitle).setTextColor(it)
        }
        bindButton(this.view!!.findViewById(R.id.tvLeftButton), leftButtonText, leftButtonAction)
        bindButton(this.view!!.findViewById(R.id.tvRightButton), rightButtonText, rightButtonAction)
    }
}
