/*
 * Base class for UI-response objects that observe a lifecycle and reach the screen through a bound
 * BaseViewModelInterface. Its toast, loading, activity and view-model helpers all do nothing or
 * return null until a view model is set. Bundles are forwarded to a ViewModelCallBackListener. The
 * lifecycle hooks are empty so that subclasses can override the ones they need.
 */
package com.cytavel.ebike.vvm.uiresponse

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.ebike.vvm.vmcommon.BaseViewModelInterface
import com.cytavel.ebike.vvm.vmcommon.ViewModelCallBackListener

open class BaseUIResponse : LifecycleObserver {
    private var viewModel: BaseViewModelInterface? = null
    private var listener: ViewModelCallBackListener? = null
    /**
     * Starts empty; putExtraParams merges into it, while setExtraParams replaces the map
     * reference.
     */
    private var extraParams: HashMap<String, String> = HashMap()
    open fun getView(): View? {
        return null
    }

    /**
     * Does nothing when no listener is set.
     */
    fun dispatchBundle(bundle: Bundle) {
        listener?.onBundleReceived(bundle)
    }

    open fun onAttach(context: FragmentActivity) {

    }

    open fun setUiResponseListener(uiResponseListener: ViewModelCallBackListener) {
        listener = uiResponseListener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop() {
    }

    open fun putExtraParams(map: HashMap<String, String>) {
        // On a shared key the new value wins, so {"a":"1"} followed by {"a":"2"} leaves "2".
        extraParams.putAll(map)
    }

    fun getExtraParams(): HashMap<String, String> {
        // Returns the live map, so changes made by the caller show up here.
        return extraParams
    }

    fun setExtraParams(extraParams: HashMap<String, String>) {
        this.extraParams = extraParams
    }

    fun getCallBackListener(): ViewModelCallBackListener? {
        return listener
    }

    fun showToast(msg: String) {
        viewModel?.showToast(msg)
    }

    fun showLoadingMessage(msg: String) {
        viewModel?.showLoading(msg)
    }

    fun hideLoadingDialog() {
        viewModel?.hideLoading()
    }

    fun getActivity(): FragmentActivity? {
        return viewModel?.getActivity2()
    }

    fun getContext(): Context? {
        // Goes through the fragment, so it is null when there is no fragment or the fragment is
        // not attached.
        return viewModel?.getFragment()?.activity

    }

    fun bindViewModel(baseContext: BaseViewModelInterface) {
        viewModel = baseContext
        // onAttach runs only when an activity is available; setViewModel never calls it.
        viewModel?.getActivity2()?.let {
            onAttach(it)
        }
    }

    open fun onInitBundle(bundle: Bundle) {
    }

    fun getViewModel(): BaseViewModelInterface? {
        return viewModel
    }

    fun setViewModel(viewModel: BaseViewModelInterface?) {
        this.viewModel = viewModel
    }

    fun isLoggedIn(): Boolean {
        // TextUtils.isEmpty counts a null token as empty, so a missing token means not logged in.
        return !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.token)
    }

    /**
     * Unlike setUiResponseListener, this setter accepts null, which clears the listener.
     */
    fun setCallBackListener(listener: ViewModelCallBackListener?) {
        this.listener = listener
    }
}
