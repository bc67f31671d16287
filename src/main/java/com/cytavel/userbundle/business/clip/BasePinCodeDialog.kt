/*
 * Base for the pin-code dialogs, built on DialogFragment. Subclasses supply the layout, fill the
 * views in initView once the view is inflated, may style the window on each start, and decide in
 * onShow how to load and show. Dismissal runs in a fixed order: pending coroutine work is
 * cancelled, then the subclass's onDismissed runs, and last the callback hears it, which lets a
 * host queue move on.
 */
package com.cytavel.userbundle.business.clip

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.userbundle.business.clip.model.MatchEntity

/**
 * A dialog a copied pin code leads to. [onShow] loads what it needs and shows it (or reports that
 * it could not); [callback] hears that it showed, failed or was dismissed.
 */
abstract class BasePinCodeDialog : DialogFragment() {

    interface Callback {
        fun onShown()
        fun onShowFailed(reason: String)
        fun onDismissed()
    }

    /**
     * Assigned by the host before onShow. PinCodeDialogHandler bridges it to the home dialog
     * queue.
     */
    var callback: Callback? = null

    /**
     * Left null by this class. When a subclass sets it, onDismiss cancels it, so loading stops
     * together with the dialog.
     */
    protected var coroutineSupport: CoroutineSupport? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    abstract fun onShow(activity: AppCompatActivity)

    abstract fun onDismissed()

    open fun setupWindow(dialog: Dialog?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after super.onStart, so the window settings are applied to the
        // dialog that is now showing.
        setupWindow(dialog)
    }

    fun openTargetUrl(url: String?) {
        // A detached fragment has no context, so the tap does nothing. A null or empty url also
        // opens nothing.
        val context = context ?: return
        if (!url.isNullOrEmpty()) WebStarter.with(context).setUrl(url).start()
    }

    fun reportDismiss(matchEntity: MatchEntity?) {
        // The close event carries the match's channel and command. With a null entity, both values
        // are sent as null.
        val event = ClickButtonEvent("platform", "app_home_new", "platform_zlc_tc_close")
        event.putBusinessInfo("channelCode", matchEntity?.channelCode)
        event.putBusinessInfo("command", matchEntity?.command)
        HiUBT.getInstance().track(event)
    }

    /**
     * Dismisses even after the host has saved its state, without throwing.
     */
    fun dismissDialog() = dismissAllowingStateLoss()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        coroutineSupport?.cancel()
        onDismissed()
        callback?.onDismissed()
    }
}
