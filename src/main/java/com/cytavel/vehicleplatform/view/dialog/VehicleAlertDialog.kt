/*
 * Shows a configurable alert dialog in one of four layouts, picked by a companion factory that
 * sets the private style before the dialog is shown. Callers set public properties or the chained
 * setters first. getContentViewId picks the layout for the style, and onViewCreated copies the
 * properties into that layout's views through one setView method per style, so later property
 * changes never reach the screen except through refreshNegativeText. In the two-short-button style
 * an optional countdown keeps the positive button disabled while mRunnable ticks on mHandler, and
 * onDismiss cancels those ticks before calling the dismiss listener.
 */
package com.cytavel.vehicleplatform.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.throttleClick

/**
 * 通用的提示弹窗
 */
public class VehicleAlertDialog : VehicleBaseDialog() {

    /**
     * Handler() with no argument binds to the Looper of the thread that creates the dialog, so
     * countdown ticks run there; onDismiss removes every callback and message posted to it.
     */
    private val mHandler = Handler()

    /**
     * The style values double as keys for getContentViewId and onViewCreated, and 3 and 4 are also
     * the type codes accepted by refreshNegativeText.
     */
    companion object {
        const val STYLE_DEFAULT = 1

        const val STYLE_DOUBLE_LONG_BTN = 2

        const val STYLE_DOUBLE_SHORT_BTN = 3

        const val STYLE_SINGLE_LONG_BTN_DOUBLE_TITLE = 4

        // style is private, so these factories are the only way to choose a layout; a dialog built
        // with the plain constructor keeps STYLE_DEFAULT.
        public fun defaultInstance(): VehicleAlertDialog {
            val vehicleAlertDialog = VehicleAlertDialog()
            vehicleAlertDialog.style = STYLE_DEFAULT
            return vehicleAlertDialog
        }

        // Chooses two full-width buttons, positive and negative, under the main title, with no
        // subtitle.
        public fun doubleLongButtonInstance(): VehicleAlertDialog {
            val vehicleAlertDialog = VehicleAlertDialog()
            vehicleAlertDialog.style = STYLE_DOUBLE_LONG_BTN
            return vehicleAlertDialog
        }

        // Chooses the layout with a subtitle and two short buttons side by side, the only style
        // that honours isCountDownTimer.
        public fun doubleShortButtonInstance(): VehicleAlertDialog {
            val vehicleAlertDialog = VehicleAlertDialog()
            vehicleAlertDialog.style = STYLE_DOUBLE_SHORT_BTN
            return vehicleAlertDialog
        }

        /**
         * 1个Button，2个Title
         */
        public fun singleButtonDoubleTitleInstance(): VehicleAlertDialog {
            val vehicleAlertDialog = VehicleAlertDialog()
            vehicleAlertDialog.style = STYLE_SINGLE_LONG_BTN_DOUBLE_TITLE
            return vehicleAlertDialog
        }

    }

    /**
     * 对应的style
     */
    private var style = STYLE_DEFAULT

    /**
     * 主标题
     */
    public var mainTitle: CharSequence = ""

    /**
     * 主标题的字体大小
     */
    public var mainTitleSize: Float = 17f

    /**
     * 主内容的对齐方式
     */
    public var mainContentGravity: Int = Gravity.CENTER

    /**
     * 主文案下的副文案
     */
    public var subtitle: CharSequence = ""

    /**
     * 副标题字体大小
     */
    public var subtitleSize: Float = 14f

    /**
     * 副标题字体的对齐方式
     */
    public var subtitleGravity: Int = Gravity.CENTER

    /**
     * 确认按钮的文案
     */
    public var positiveButtonText: CharSequence = ""

    /**
     * 确认按钮的背景样式
     */
    public var positiveButtonBackground: Int = R.drawable.selector_vehicle_positive_button_tricolor_default

    /**
     * 取消按钮的文案
     */
    public var negativeButtonText: CharSequence = ""

    /**
     * 取消按钮的背景样式
     */
    public var negativeButtonBackground: Int = R.drawable.selector_vehicle_negative_button_default

    /**
     * 确认按钮点击回调
     */
    public var positiveButtonListener: ((DialogInterface) -> Unit)? = null

    /**
     * 取消按钮点击回调
     */
    public var negativeButtonListener: ((DialogInterface) -> Unit)? = null

    /**
     * 是否点击外部区域关闭
     */
    public var isOutSideCanceler: Boolean = true

    /**
     * 是否展示关闭按钮
     */
    public var isShowClose: Boolean = false

    /**
     * 关闭按钮点击回调
     */
    public var isShowCloseListener: ((DialogInterface) -> Unit)? = null

    /**
     * 是否需要进行计时
     */
    public var isCountDownTimer = false

    /**
     * 时间倒计时【单位：秒】
     */
    public var timer: Int = 5
        /**
         * Clamps negative input to zero, so setting -3 stores 0. Inside the class, timer-- in
         * mRunnable also goes through this setter.
         */
        public set(value) {
            field = if (value < 0) 0 else value
        }

    /**
     * 对应的宽度比例
     */
    public var scale = 0.72f

    /**
     * The returned layout must contain the view ids that the matching setView method looks up; the
     * else branch maps any other style value to the default layout.
     */
    override fun getContentViewId(): Int {
        return when (style) {
            STYLE_DEFAULT -> R.layout.vehicle_platform_alert_dialog_default
            STYLE_DOUBLE_LONG_BTN -> R.layout.vehicle_platform_alert_dialog_double_long_btn
            STYLE_DOUBLE_SHORT_BTN -> R.layout.vehicle_platform_alert_dialog_double_short_btn
            STYLE_SINGLE_LONG_BTN_DOUBLE_TITLE -> R.layout.vehicle_platform_alert_dialog_single_btn_double_title
            else -> R.layout.vehicle_platform_alert_dialog_default
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Callbacks are removed before dismissListener runs, so a countdown still in progress stops
     * and mRunnable does not touch the view after the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mHandler.removeCallbacksAndMessages(null)
        dismissListener?.invoke(dialog)
    }

    /**
     * Holds a single listener; each call to setOnDismissListener replaces the previous one.
     */
    private var dismissListener: ((DialogInterface) -> Unit)? = null

    fun setOnDismissListener(listener: (DialogInterface) -> Unit): VehicleAlertDialog = apply { dismissListener = listener }

    /**
     * Like the other chained setters, this only changes what is displayed if it is called before
     * onViewCreated copies the fields into the views.
     */
    fun setMainTitle(title: CharSequence): VehicleAlertDialog = apply { mainTitle = title }

    fun setSubtitle(title: CharSequence): VehicleAlertDialog = apply { subtitle = title }

    fun setPositiveButtonText(text: CharSequence): VehicleAlertDialog = apply { positiveButtonText = text }

    fun setNegativeButtonText(text: CharSequence): VehicleAlertDialog = apply { negativeButtonText = text }

    fun setPositiveButtonListener(listener: (DialogInterface) -> Unit): VehicleAlertDialog =
        apply { positiveButtonListener = listener }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // There is no else branch, but style can only hold one of the four constants, so one
        // setView method always runs.
        when (style) {
            STYLE_DEFAULT -> setViewDefault()
            STYLE_DOUBLE_LONG_BTN -> setViewDoubleLongBtn()
            STYLE_DOUBLE_SHORT_BTN -> setViewDoubleShortBtn()
            STYLE_SINGLE_LONG_BTN_DOUBLE_TITLE -> setViewSingleBtnDoubleTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Width is reapplied on every resume, so scale must be set before the dialog is shown or
        // resumed to take effect.
        super.setDialogWidth(scale)
    }

    private fun setViewDefault() {
        val tvMainTitle = requireView().findViewById<TextView>(R.id.tvMainTitle)
        // toString drops any spans on the CharSequence and the plain text is then parsed as HTML,
        // so tags such as <b> render as styling.
        tvMainTitle.text = Html.fromHtml(mainTitle.toString())
        tvMainTitle.textSize = mainTitleSize
        tvMainTitle.gravity = mainContentGravity

        requireView().findViewById<TextView>(R.id.btPositiveLong).text = positiveButtonText
        requireView().findViewById<TextView>(R.id.btPositiveLong).setBackgroundResource(positiveButtonBackground)
        // The click only forwards the DialogInterface; the dialog does not dismiss itself, so a
        // listener that wants it closed must call dismiss, and a null listener leaves the dialog
        // open. If dialog is null the listener is skipped.
        requireView().findViewById<TextView>(R.id.btPositiveLong).setOnClickListener {
            throttleClick {
                dialog?.let { positiveButtonListener?.invoke(it) }
            }
        }

        // Applied while the views are set up, so changing isOutSideCanceler after this point has
        // no effect.
        setCanceledOnTouchOutside(isOutSideCanceler)

        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        // The close icon's visibility depends only on isShowClose, but its click handler is
        // attached whether it is shown or not.
        show(ivClose, isShowClose)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            throttleClick {
                dialog?.let { isShowCloseListener?.invoke(it) }
            }
        }
    }

    private fun setViewDoubleLongBtn() {
        val tvMainTitle = requireView().findViewById<TextView>(R.id.tvMainTitle)
        tvMainTitle.text = Html.fromHtml(mainTitle.toString())
        tvMainTitle.textSize = mainTitleSize
        tvMainTitle.gravity = mainContentGravity

        // Both long buttons are made visible explicitly here, since this style shows the negative
        // button as well as the positive one.
        requireView().findViewById<TextView>(R.id.btPositiveLong).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.btPositiveLong).text = positiveButtonText
        requireView().findViewById<TextView>(R.id.btPositiveLong).setBackgroundResource(positiveButtonBackground)
        requireView().findViewById<TextView>(R.id.btPositiveLong).setOnClickListener {
            throttleClick {
                dialog?.let { positiveButtonListener?.invoke(it) }
            }
        }

        requireView().findViewById<TextView>(R.id.btNegativeLong).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.btNegativeLong).text = negativeButtonText
        requireView().findViewById<TextView>(R.id.btNegativeLong).setBackgroundResource(negativeButtonBackground)
        requireView().findViewById<TextView>(R.id.btNegativeLong).setOnClickListener {
            throttleClick {
                dialog?.let { negativeButtonListener?.invoke(it) }
            }
        }

        setCanceledOnTouchOutside(isOutSideCanceler)

        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        show(ivClose, isShowClose)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            throttleClick {
                dialog?.let { isShowCloseListener?.invoke(it) }
            }
        }
    }

    private fun setViewDoubleShortBtn() {
        val tvMainTitle = requireView().findViewById<TextView>(R.id.tvMainTitle)
        tvMainTitle.text = Html.fromHtml(mainTitle.toString())
        tvMainTitle.textSize = mainTitleSize
        tvMainTitle.gravity = mainContentGravity

        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        tvContent.text = Html.fromHtml(subtitle.toString())
        // Hides the content line when the parsed subtitle compares equal to a parsed empty string;
        // otherwise the visibility stays as the layout sets it.
        if(tvContent.text == Html.fromHtml("")){
            tvContent.visibility = View.GONE
        }
        tvContent.textSize = subtitleSize
        tvContent.gravity = subtitleGravity

        // llClick holds both short buttons and is made visible before they are filled.
        requireView().findViewById<LinearLayout>(R.id.llClick).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.btNegativeShort).text = negativeButtonText
        requireView().findViewById<TextView>(R.id.btNegativeShort).setBackgroundResource(negativeButtonBackground)
        requireView().findViewById<TextView>(R.id.btNegativeShort).setOnClickListener {
            throttleClick {
                dialog?.let { negativeButtonListener?.invoke(it) }
            }
        }

        setCanceledOnTouchOutside(isOutSideCanceler)

        // Without the countdown the positive button works at once with its normal background.
        if (!isCountDownTimer) {
            requireView().findViewById<TextView>(R.id.btPositiveShort).text = positiveButtonText
            requireView().findViewById<TextView>(R.id.btPositiveShort).setBackgroundResource(positiveButtonBackground)
            requireView().findViewById<TextView>(R.id.btPositiveShort).setOnClickListener {
                throttleClick {
                    dialog?.let { positiveButtonListener?.invoke(it) }
                }
            }
        } else {
            // 倒计时期间按钮置灰且不可点击，由 mRunnable 逐秒刷新
            requireView().findViewById<TextView>(R.id.btPositiveShort).text = "(${timer})${positiveButtonText}"
            // The grey background lasts only for the countdown; refreshTimeOver restores
            // positiveButtonBackground.
            requireView().findViewById<TextView>(R.id.btPositiveShort).setBackgroundResource(R.drawable.vehicle_shape_radius_8_ffc3c3c3)
            requireView().findViewById<TextView>(R.id.btPositiveShort).setOnClickListener {
                throttleClick {
                    dialog?.let { positiveButtonListener?.invoke(it) }
                }
            }
            // The click listener above is attached already, but the button stays disabled until
            // mRunnable reaches timer 0 and enables it again.
            requireView().findViewById<TextView>(R.id.btPositiveShort).isClickable = false
            requireView().findViewById<TextView>(R.id.btPositiveShort).isEnabled = false
            // Example with timer 5: the first tick runs at once and shows "(5)" before the text,
            // then every 1000 ms shows 4, 3, 2 and 1, decrementing each time; the tick after "(1)"
            // sees 0 and enables the button, about five seconds after this post.
            mHandler.post(mRunnable)
        }

        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        show(ivClose, isShowClose)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            throttleClick {
                dialog?.let { isShowCloseListener?.invoke(it) }
            }
        }
    }

    private fun setViewSingleBtnDoubleTitle() {
        val tvMainTitle = requireView().findViewById<TextView>(R.id.tvMainTitle)
        tvMainTitle.text = Html.fromHtml(mainTitle.toString())
        tvMainTitle.textSize = mainTitleSize
        tvMainTitle.gravity = mainContentGravity

        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        tvContent.text = Html.fromHtml(subtitle.toString())
        if(tvContent.text == Html.fromHtml("")){
            tvContent.visibility = View.GONE
        }
        tvContent.textSize = subtitleSize
        tvContent.gravity = subtitleGravity

        requireView().findViewById<TextView>(R.id.btPositiveSingleLong).text = positiveButtonText
        requireView().findViewById<TextView>(R.id.btPositiveSingleLong).setBackgroundResource(positiveButtonBackground)
        requireView().findViewById<TextView>(R.id.btPositiveSingleLong).setOnClickListener {
            throttleClick {
                dialog?.let { positiveButtonListener?.invoke(it) }
            }
        }

        setCanceledOnTouchOutside(isOutSideCanceler)

        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        show(ivClose, isShowClose)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            throttleClick {
                dialog?.let { isShowCloseListener?.invoke(it) }
            }
        }
    }

    /**
     * Changes the negative button text after the view exists: 3 updates btNegativeShort, 4 updates
     * btNegativeLong, and any other value does nothing. It calls requireView, so it throws if
     * called before the view is created or after it is destroyed.
     */
    public fun refreshNegativeText(type: Int, s: CharSequence) {
        when (type) {
            3 -> requireView().findViewById<TextView>(R.id.btNegativeShort).text = s
            4 -> requireView().findViewById<TextView>(R.id.btNegativeLong).text = s
        }
    }

    /**
     * Each run reads timer and either shows the remaining seconds and reschedules itself, or at
     * zero restores the positive button and ends the chain without posting again.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            when (timer) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.btPositiveShort).text = positiveButtonText
                    requireView().findViewById<TextView>(R.id.btPositiveShort).isClickable = true
                    requireView().findViewById<TextView>(R.id.btPositiveShort).isEnabled = true
                    requireView().findViewById<TextView>(R.id.btPositiveShort).setOnClickListener {
                        throttleClick {
                            dialog?.let { positiveButtonListener?.invoke(it) }
                        }
                    }
                    refreshTimeOver()
                }
                -1 -> mHandler.removeCallbacks(this)
                else -> {
                    // The number is shown before timer is decremented, so the label counts down
                    // from the starting value to 1 and never shows "(0)".
                    refreshTime("(${timer})${positiveButtonText}")
                    timer--
                    mHandler.postDelayed(this, 1000)
                }
            }
        }
    }

    private fun refreshTime(str: String) {
        requireView().findViewById<TextView>(R.id.btPositiveShort).text = str
    }

    /**
     * Restores the caller's text, clickability, listener and background that the countdown
     * replaced. timer stays at 0, so if the same instance is shown again with the countdown on,
     * the button first reads "(0)" before the immediate tick enables it.
     */
    private fun refreshTimeOver() {
        requireView().findViewById<TextView>(R.id.btPositiveShort).text = positiveButtonText

        requireView().findViewById<TextView>(R.id.btPositiveShort).isClickable = true
        requireView().findViewById<TextView>(R.id.btPositiveShort).isEnabled = true
        requireView().findViewById<TextView>(R.id.btPositiveShort).setOnClickListener {
            throttleClick {
                dialog?.let { positiveButtonListener?.invoke(it) }
            }
        }

        requireView().findViewById<TextView>(R.id.btPositiveShort).setBackgroundResource(positiveButtonBackground)
    }

    /**
     * GONE rather than INVISIBLE, so a hidden close icon takes up no space in the layout.
     */
    private fun show(imageView: ImageView, isShow: Boolean) {
        imageView.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
