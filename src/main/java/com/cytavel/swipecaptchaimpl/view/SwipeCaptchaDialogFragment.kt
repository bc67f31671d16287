/*
 * Shows the swipe captcha layout as a dialog that cannot be closed by tapping outside it, and
 * reports a tap on its close control to an optional listener. The lifecycle drives the setup in
 * order: onCreate sets the style, onCreateView inflates the layout, onViewCreated stores rootView,
 * onActivityCreated wires the close control, and onStart sizes the window. The one-argument show
 * uses a fixed tag and runs pending transactions at once, so the fragment is already added when
 * the call returns.
 */
package com.cytavel.swipecaptchaimpl.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cytavel.majia.R
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener

class SwipeCaptchaDialogFragment : DialogFragment() {

    /**
     * Set only in onViewCreated. Reading it before the view exists throws, because the property is
     * lateinit.
     */
    lateinit var rootView: View
        private set

    /**
     * Runs from onStart because the dialog window exists by then. Removing the decor padding lets
     * the MATCH_PARENT width span the whole window, and the height follows the content.
     */
    private fun initDialog() {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The close control both dismisses the dialog and reports failure code 2001 with an empty
        // message. The isAdded check skips both steps once the fragment is no longer attached.
        view?.findViewById<RelativeLayout>(R.id.swipeDialogCloseRl)!!.setOnClickListener {
            if (isAdded) {
                dismiss()
                listener?.onFail(2001, "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.swipeCaptchaDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.hello_view_swipe_captcha, container)
    }

    override fun onStart() {
        super.onStart()
        initDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
    }

    private var listener: OnSwipeCaptchaListener? = null
    /**
     * Needs to be called before the close control is tapped, otherwise the 2001 report is dropped.
     */
    fun setOnSwipeCaptchListener(listener: OnSwipeCaptchaListener?) {
        this.listener = listener
    }

    fun show(manager: FragmentManager) {
        show(manager, "swipeCaptchaDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
            // Runs the committed transaction now instead of on a later pass of the main loop.
            manager.executePendingTransactions()
        } catch (e: Exception) {
            // failures to show the dialog are ignored
        }
    }
}
