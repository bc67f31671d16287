/*
 * A cancelable dialog that shows a red packet failure reason. One button dismisses it, and the
 * other opens a web page for the given url.
 */
package com.cytavel.userbundle.business.redpacket.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cytavel.bundlelibrary.business.dialog.ShareDialog
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R

class ReasonDialog(
    context: Context,
    var content: String? = "",
    var url: String? = ""
) : ShareDialog(context) {

    var contentText: TextView
    var knowButton: TextView
    var ruleButton: TextView

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.user_dialog_red_packet_fail_reason, null)

        contentText = dialogView.findViewById(R.id.tv_content)
        knowButton = dialogView.findViewById(R.id.tv_know)
        ruleButton = dialogView.findViewById(R.id.tv_rule)

        knowButton.setOnClickListener { onKnowClick(it) }
        ruleButton.setOnClickListener { onRuleClick(context, it) }

        // The text is set only once, here, so changing content after construction does not update
        // what is shown.
        contentText.text = content
        setContentView(dialogView)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private fun onKnowClick(view: View) {
        dismiss()
    }

    private fun onRuleClick(context: Context, view: View) {
        // A null url makes the rule button do nothing, and in either case the dialog stays open.
        url?.let {
            WebStarter.from(context)
                    .setUrl(it)
                    .start()
        }
    }
}
