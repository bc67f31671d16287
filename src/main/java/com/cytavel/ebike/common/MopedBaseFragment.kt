/*
 * Fragment counterpart of the activity base. createModelControl takes the control from this
 * fragment's own ViewModel store and routes its message, loading and login signals to showError,
 * the loading dialog and the login page. Observers are bound to the fragment itself, so they stay
 * active until the fragment is destroyed, not just its view. Action-bus registration is opt-in
 * through registerActionBus; onDestroy dismisses the dialog and unregisters before calling the
 * superclass.
 */
package com.cytavel.ebike.common

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.vvm.modelcontrol.BaseEBikeModelControl
import com.cytavel.ebike.vvm.modelcontrol.EBikeLifecycleEventObserver
import com.cytavel.ebike.vvm.modelcontrol.EBikeNotifyEvent
import com.cytavel.ebike.vvm.vmcommon.BaseViewModelInterface
import com.cytavel.router.HelloRouter
import com.cytavel.transactorlibrary.actionbus.ActionBusProcesser
import com.cytavel.transactorlibrary.actionbus.interfaces.IActionBusSubjecter
import com.cytavel.ui.app.dialog.HMUILoadingDialog

abstract class MopedBaseFragment : BaseFragment(), IMopedBase, BaseViewModelInterface,
    IActionBusSubjecter {

    /**
     * Dismissed unconditionally in onDestroy; the safe call makes a null dialog a no-op.
     */
    var loadingDialog: HMUILoadingDialog? = null

    private fun observeToast(owner: LifecycleOwner, data: MutableLiveData<EBikeNotifyEvent<String>>) {
        data.observe(owner, EBikeLifecycleEventObserver {
            if (it.isNotEmpty()) showToast(it)
        })
    }

    private fun observeLoading(owner: LifecycleOwner, data: MutableLiveData<EBikeNotifyEvent<String>>) {
        data.observe(owner, EBikeLifecycleEventObserver {
            // Empty text hides the dialog; non-empty text shows it with that text.
            if (it.isEmpty()) {
                hideLoading()
            } else {
                showLoading(it)
            }
        })
    }

    private fun observeLogin(owner: LifecycleOwner, data: MutableLiveData<Boolean>) {
        data.observe(owner, Observer {
            // Navigation needs a host activity, so a true signal arriving while the fragment is
            // detached is dropped.
            val context = this.activity
            if (context != null && it)
                HelloRouter.navigate(this.activity!!, "/user/login")
        })
    }

    /**
     * Scoped to this fragment, not its activity: each fragment instance gets its own control, and
     * each call adds another set of observers.
     */
    fun <T : BaseEBikeModelControl> createModelControl(modelControlClazz: Class<T>): T {
        return ViewModelProviders.of(this).get(modelControlClazz).apply {
            observeToast(lifecycleOwner, messageEvent)
            observeLoading(lifecycleOwner, loadingEvent)
            observeLogin(lifecycleOwner, loadingState)
        }
    }

    fun getUserId(): String {
        return DBAccessor.getInstance().userDBAccessor.userId
    }

    override fun getResString(strId: Int): String {
        return getString(strId)
    }

    override fun showToast(msg: String) {
        // Messages surface through the base fragment's showError rather than a toast.
        showError(msg)
    }

    override fun setLoadingCancelable(cancelable: Boolean) {

    }

    override fun getLayoutFlag(layoutFlag: Int) = 0

    override fun setCancelable(cancelable: Boolean) {

    }

    override fun getContentViewId(): Int {
        return 0
    }

    open fun getAppCompatActivity(): AppCompatActivity? {
        // Null while detached; a host that is not an AppCompatActivity makes the cast throw
        // ClassCastException.
        return activity as AppCompatActivity?
    }

    override fun getHostActivity(): FragmentActivity? {
        return getAppCompatActivity()
    }

    override fun getFragment(): Fragment? {
        // Returns the fragment itself, whereas the activity base returns null here.
        return this
    }

    override fun isLoggedIn(): Boolean {
        return false
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    fun registerActionBus() {
        ActionBusProcesser.getInstance()
            .register(this)
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        ActionBusProcesser.getInstance()
            .unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
