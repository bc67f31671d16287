/*
 * Shows the account-exception message in a dialog with two buttons: continue login (type 1) and
 * use a new account (type 0). No click listeners are set here. AccountExceptionDialogManager finds
 * the buttons by tag and wires them once the fragment starts. The show override commits the
 * transaction at once and swallows any exception.
 */
package com.cytavel.userbundle.business.login.accountexception.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider

class AccountExceptionDialogFragment : DialogFragment() {

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, "AccountExceptionDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val currActivity = activity
        // With no attached activity, no custom dialog is built, and the default DialogFragment
        // dialog is returned instead.
        val dialog = if (currActivity != null) {
            val content = currActivity.getString(R.string.user_str_account_exception_title)
            HMUIDialogHelper.Builder04(currActivity)
                .setMessage(content)
                .setButton(IDialogContentProvider.ButtonParams().apply {
                    setType(1)
                    setText(currActivity.getString(R.string.user_str_account_continue_login_text))
                })
                .setButton(IDialogContentProvider.ButtonParams().apply {
                    setType(0)
                    setText(currActivity.getString(R.string.user_str_account_use_new_account_text))
                })
                .build()
        } else {
            null
        }
        return dialog ?: super.onCreateDialog(savedInstanceState)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
            // Running the pending transactions makes the fragment added right away, so the
            // manager's isAdded check sees it on the next call.
            manager.executePendingTransactions()
        } catch (e: java.lang.Exception) {
            // failures to show the dialog are ignored
        }
    }
}
