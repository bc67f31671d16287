/*
 * Holds two dialog fragments. The abstract base calls its hooks in a fixed order: onPrepare, then
 * getLayoutId and initView on the freshly inflated root, then onDialogReady once the fragment
 * starts. The update alert needs no layout and is built from a parcelled LevelEntity.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.LevelEntity

/** A dialog fragment on a layout: the subclass names the layout, sets up its views and the dialog. */
abstract class BaseDialogFragment : DialogFragment() {
    abstract fun getLayoutId(): Int
    abstract fun onDialogReady(dialog: Dialog?)
    abstract fun onPrepare()
    abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    /**
     * onPrepare runs before inflation, so anything getLayoutId or initView reads can be set up
     * there. The root is not attached to container because the fragment attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        onPrepare()
        return inflater.inflate(getLayoutId(), container, false).also { initView(it, savedInstanceState) }
    }

    /**
     * onDialogReady comes after super.onStart, when the dialog has been created and shown, so
     * window settings made there take effect. The dialog is passed as nullable.
     */
    override fun onStart() {
        super.onStart()
        onDialogReady(dialog)
    }
}

/** Tells the member the level reached (argument "entity"). */
class UpdateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments or no "entity", level is null, and the alert shows no title or
        // message, only the OK button, which just dismisses it.
        val level = arguments?.getParcelable<LevelEntity>("entity")
        return AlertDialog.Builder(requireContext())
            .setTitle(level?.levelName)
            .setMessage(level?.levelDesc)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
