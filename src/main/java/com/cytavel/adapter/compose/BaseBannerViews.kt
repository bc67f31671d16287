/*
 * Shared base for banner components: a host attaches a parent view that supplies the context,
 * passes arguments and drives lifecycle and visibility calls, most of which are empty hooks.
 * Actions go out as an ActionEvent posted to the shared live data, and events come back through
 * onChanged because the class is an Observer. View lists and removals reach the host only through
 * bannerInterface, so nothing is reported while it is null.
 */
package com.cytavel.adapter.compose

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.adapter.compose.constant.HomeViewStyleEnum

abstract class BaseBannerViews : Observer<Any>, ViewComposeImp, ViewLifeCycle {

    open fun onActionEvent(actionEvent: ActionEvent) {}

    open fun removeView(view: View) {
        bannerInterface?.onRemoveView(this, view)
    }

    var context: Context? = null
        private set

    var actionLiveData: MutableLiveData<ActionEvent>? = null
    var parentView: ViewGroup? = null
    var bundle: Bundle? = null

    var isVisible: Boolean = false
    var bannerInterface: BannerInterface? = null
    var viewStyle = HomeViewStyleEnum.HomepageStyle3_0

    /**
     * 调用onAction之后的具体实现
     */
    fun sendAction(action: String) {
        sendAction(action, null)
    }

    /**
     * 调用onAction之后的具体实现
     */
    fun sendAction(action: String, bundle: Bundle?) {
        actionLiveData?.value = ActionEvent(action, bundle)
    }

    /**
     * 更新Banner
     */
    fun updateBanner() {
        bannerInterface?.onUpdateViews(this, getViews())
    }

    override fun onChanged(actionEvent: Any?) {
        // The cast is unchecked, so any observed value that is not an ActionEvent throws
        // ClassCastException.
        onActionEvent(actionEvent as ActionEvent)
    }

    override fun setArguments(bundle: Bundle?) {
        this.bundle = bundle
    }

    override fun onAttachView(parentView: ViewGroup) {
        this.parentView = parentView
        this.context = parentView.context
    }

    override fun onVisibleChange(isVisible: Boolean) {
        // Acts only on a real change, so repeated calls with the same value fire onViewAttach or
        // onViewDetach once, and the flag is updated after the hook runs.
        if (this.isVisible != isVisible) {
            if (isVisible) {
                onViewAttach()
            } else {
                onViewDetach()
            }
            this.isVisible = isVisible
        }
    }

    override fun onDestroy() {

    }

    override fun onCreate() {

    }

    /**
     * 界面可见时调用
     */
    override fun onViewAttach() {

    }

    /**
     * 界面不可见时调用
     */
    override fun onViewDetach() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDetach() {
        this.context = null
    }
}
