/*
 * Base for moped screens that connects a model control's signals to the activity.
 * createModelControl fetches the control from the activity's ViewModel store and subscribes its
 * message, loading and login signals to toasts, the loading dialog and the login route. Subclasses
 * join the action bus by calling registerActionBus, while onDestroy always unregisters and closes
 * any showing dialog. Back navigation, from the system back key or the left action, is gated by
 * shouldInterceptBack.
 */
package com.cytavel.ebike.common

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.vvm.modelcontrol.BaseEBikeModelControl
import com.cytavel.ebike.vvm.modelcontrol.EBikeLifecycleEventObserver
import com.cytavel.ebike.vvm.modelcontrol.EBikeNotifyEvent
import com.cytavel.ebike.vvm.vmcommon.BaseViewModelInterface
import com.cytavel.router.HelloRouter
import com.cytavel.transactorlibrary.actionbus.ActionBusProcesser
import com.cytavel.transactorlibrary.actionbus.interfaces.IActionBusSubjecter
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.ui.widget.HMUIToast

abstract class MopedBaseActivity : BaseBackActivity(), IMopedBase, BaseViewModelInterface,
    IActionBusSubjecter {

    /**
     * Null until assigned; onDestroy dismisses it only when it is showing.
     */
    var loadingDialog: HMUILoadingDialog? = null

    /**
     * Returning true blocks both onBackPressed and onLeftAction, so the screen stays open.
     */
    open fun shouldInterceptBack(): Boolean = false

    /**
     * Empty messages are skipped, so an empty string never produces a blank toast.
     */
    private fun observeToast(owner: LifecycleOwner, data: MutableLiveData<EBikeNotifyEvent<String>>) {
        data.observe(owner, EBikeLifecycleEventObserver {
            if (it.isNotEmpty()) showToast(it)
        })
    }

    /**
     * The string doubles as a switch: an empty value hides the dialog, and any other text, e.g.
     * "Saving", shows it with that text.
     */
    private fun observeLoading(owner: LifecycleOwner, data: MutableLiveData<EBikeNotifyEvent<String>>) {
        data.observe(owner, EBikeLifecycleEventObserver {
            if (it.isEmpty()) {
                hideLoading()
            } else {
                showLoading(it)
            }
        })
    }

    /**
     * Only a true value routes to the login page; false is ignored.
     */
    private fun observeLogin(owner: LifecycleOwner, data: MutableLiveData<Boolean>) {
        data.observe(owner, Observer {
            if (it) {
                HelloRouter.navigate(this, "/user/login")
            }
        })
    }

    /**
     * The control comes from this activity's ViewModel store, so repeated calls for one class
     * return the same instance but attach another set of observers each time; call once per class.
     */
    fun <T : BaseEBikeModelControl> createModelControl(modelControlClazz: Class<T>): T {
        return ViewModelProviders.of(this).get(modelControlClazz).apply {
            observeToast(lifecycleOwner, messageEvent)
            observeLoading(lifecycleOwner, loadingEvent)
            observeLogin(lifecycleOwner, loadingState)
        }
    }

    // Context.getUserId(): Int (hidden in the SDK, public in the android-all jar this builds on) takes the plain name.
    fun getMopedUserId(): String {
        return DBAccessor.getInstance().userDBAccessor.userId
    }

    override fun getResString(strId: Int): String {
        return getString(strId)
    }

    override fun showToast(msg: String) {
        HMUIToast.toast(this, msg)
    }

    override fun setLoadingCancelable(cancelable: Boolean) {

    }

    override fun getLayoutFlag(layoutFlag: Int) = 0

    override fun setCancelable(cancelable: Boolean) {

    }

    override fun getContentView(): Int {
        return 0
    }

    open fun getAppCompatActivity(): AppCompatActivity? {
        return this
    }

    /**
     * Resolves through getAppCompatActivity, so a subclass that overrides that method changes the
     * host here as well.
     */
    override fun getHostActivity(): FragmentActivity? {
        return getAppCompatActivity()
    }

    override fun getFragment(): Fragment? {
        return null
    }

    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    fun registerActionBus() {
        ActionBusProcesser.getInstance()
            .register(this)
    }

    override fun onBackPressed() {
        if (shouldInterceptBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unregisters even if registerActionBus was never called, then dismisses a showing dialog
        // before calling the superclass.
        ActionBusProcesser.getInstance()
            .unregister(this)
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Mirrors onBackPressed, so the left action obeys the same intercept rule as the back key.
     */
    override fun onLeftAction() {
        if (shouldInterceptBack()) {
            return
        }
        super.onLeftAction()
    }

}
