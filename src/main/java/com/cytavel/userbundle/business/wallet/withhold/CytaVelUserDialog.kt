/*
 * A DialogFragment that shows a prompt, an optional tip and two buttons in a caller-chosen layout.
 * newInstance stores every value directly on the fragment's fields. onCreateView then inflates
 * layoutId and fills the four views by id. Each button runs its listener, if any, and then
 * dismisses.
 */
package com.cytavel.userbundle.business.wallet.withhold

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cytavel.majia.R

/**
 * A prompt with an optional tip and two buttons; either button runs its listener, then closes.
 */
class CytaVelUserDialog : DialogFragment() {

    /**
     * Must be a layout that holds the prompt, tips, negative and positive views used below.
     */
    private var layoutId = 0
    private var prompt: String? = null
    private var tips: String? = null
    private var negativeText: String? = null
    private var positiveText: String? = null
    private var negativeListener: View.OnClickListener? = null
    private var positiveListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        view.findViewById<TextView>(R.id.withhold_dialog_prompt).text = prompt
        view.findViewById<TextView>(R.id.withhold_dialog_tips).apply {
            text = tips
            // A null or empty tip removes the tip view from the layout instead of leaving a blank
            // line.
            visibility = if (tips.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        bind(view.findViewById(R.id.withhold_dialog_negative), negativeText, negativeListener)
        bind(view.findViewById(R.id.withhold_dialog_positive), positiveText, positiveListener)
        return view
    }

    /**
     * A null listener still leaves a working button that only closes the dialog.
     */
    private fun bind(button: TextView, text: String?, listener: View.OnClickListener?) {
        button.text = text
        button.setOnClickListener {
            // The listener runs before the dismiss, while the dialog is still attached.
            listener?.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(layoutId: Int, prompt: String?, tips: String?, negativeText: String?,
                        negativeListener: View.OnClickListener?, positiveText: String?,
                        positiveListener: View.OnClickListener?): CytaVelUserDialog =
            CytaVelUserDialog().also {
                // Values are stored as given; nulls give empty texts or buttons that only close.
                it.layoutId = layoutId
                it.prompt = prompt
                it.tips = tips
                it.negativeText = negativeText
                it.negativeListener = negativeListener
                it.positiveText = positiveText
                it.positiveListener = positiveListener
            }
    }
}
