package com.cytavel.vehicleplatform.view.dialog.handle.dialog.error

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cytavel.vehicleplatform.utils.dpToPx
import com.cytavel.vehicleplatform.view.dialog.handle.Listeners
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ErrorDialogData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

/** Shows server-styled dialog data: title, content and a row of buttons, each tap reported with its index. */
class ErrorDialog : DialogFragment(), IDialog {

    private var data: ErrorDialogData? = null
    private var listeners: Listeners? = null
    private var title: DialogText? = null
    private var content: DialogText? = null
    private var positive: ButtonListData? = null
    private var negative: ButtonListData? = null
    private var mask: Mask? = null
    private var box: Box? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Data and listeners are not kept across recreation, so a rebuilt instance closes itself.
        if (data == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20.dpToPx, 20.dpToPx, 20.dpToPx, 16.dpToPx)
            background = GradientDrawable().apply {
                setColor(parse(box?.color, Color.WHITE))
                cornerRadius = (box?.cornerRadius ?: 12f) * resources.displayMetrics.density
            }
        }
        title?.let { root.addView(text(it, 17f, true)) }
        content?.let { root.addView(text(it, 14f, false)) }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        data?.buttonList?.forEachIndexed { index, button ->
            row.addView(TextView(context).apply {
                text = button.title
                gravity = Gravity.CENTER
                setTextColor(parse(button.color, Color.BLACK))
                textSize = button.size ?: 16f
                setPadding(0, 10.dpToPx, 0, 10.dpToPx)
                val colors = button.gradientColors?.map { parse(it, Color.WHITE) }?.toIntArray()
                background = GradientDrawable().apply {
                    if (colors != null && colors.size > 1) setColors(colors) else setColor(colors?.firstOrNull() ?: Color.WHITE)
                    cornerRadius = (button.cornerRadius ?: 0f) * resources.displayMetrics.density
                    button.borderColor?.let { setStroke(((button.borderWidth ?: 0f) * resources.displayMetrics.density).toInt(), parse(it, Color.TRANSPARENT)) }
                }
                setOnClickListener {
                    listeners?.onPositiveButtonClick?.invoke(this@ErrorDialog, index, button)
                    if (button.isClickAutoClose) dismissDialog()
                }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(4.dpToPx, 16.dpToPx, 4.dpToPx, 0) })
        }
        root.addView(row)
        return root
    }

    override fun onStart() {
        super.onStart()
        mask?.alpha?.let { dialog?.window?.setDimAmount(it.toFloat()) }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listeners?.onDismiss?.invoke()
    }

    private fun text(style: DialogText, defaultSize: Float, bold: Boolean) = TextView(requireContext()).apply {
        text = style.text
        gravity = Gravity.CENTER
        textSize = style.size ?: defaultSize
        setTextColor(style.intColor?.let { resources.getColor(it, null) } ?: parse(style.color, Color.BLACK))
        setTypeface(null, if (style.weight == "bold" || (style.weight == null && bold)) Typeface.BOLD else Typeface.NORMAL)
        setPadding(0, 4.dpToPx, 0, 4.dpToPx)
    }

    private fun parse(color: String?, fallback: Int): Int =
        try { if (color.isNullOrEmpty()) fallback else Color.parseColor(color) } catch (e: IllegalArgumentException) { fallback }

    override fun show(fragmentManager: FragmentManager) = show(fragmentManager, TAG)

    override fun dismissDialog() = dismissAllowingStateLoss()

    override fun setTitleStyle(param: DialogText?) { title = param }

    override fun setContentStyle(param: DialogText?) { content = param }

    override fun setPositiveBtnStyle(param: ButtonListData?) { positive = param }

    override fun setNegativeBtnStyle(param: ButtonListData?) { negative = param }

    override fun setMaskStyle(param: Mask?) { mask = param }

    override fun setBoxStyle(param: Box?) { box = param }

    companion object {
        private const val TAG = "ErrorDialog"

        fun newInstance(data: ErrorDialogData, listeners: Listeners) = ErrorDialog().apply {
            this.data = data
            this.listeners = listeners
        }
    }
}
