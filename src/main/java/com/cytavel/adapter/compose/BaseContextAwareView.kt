/*
 * Base for components that build a single view: onCreate stores the result of createView in view,
 * and onAttachView takes the context from the parent. Actions are posted as an ActionEvent to the
 * shared live data, and observed events are forwarded to onActionEvent. Visibility changes and
 * onDetach are ignored here, and onDestroy is the call that releases the context.
 */
package com.cytavel.adapter.compose

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.adapter.compose.constant.HomeViewStyleEnum

abstract class BaseContextAwareView : Observer<Any>, ViewLifeCycle {

    open fun onActionEvent(actionEvent: ActionEvent) {}

    abstract fun onInit()

    abstract fun createView(): View

    private var context: Context? = null

    fun getContext(): Context? {
        return context
    }

    var actionLiveData: MutableLiveData<ActionEvent>? = null
    var parentView: ViewGroup? = null
    var bundle: Bundle? = null
    /**
     * Reading view before onCreate throws, because the lateinit property has no value until then.
     */
    lateinit var view: View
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

    override fun onChanged(actionEvent: Any?) {
        // The cast is unchecked, so a value that is not an ActionEvent throws ClassCastException.
        onActionEvent(actionEvent as ActionEvent)
    }

    override fun setArguments(bundle: Bundle?) {
        this.bundle = bundle
    }

    override fun onAttachView(parentView: ViewGroup) {
        this.parentView = parentView
        this.context = parentView.context
    }

    override fun onDestroy() {
        // Only the context is released; parentView and view stay referenced.
        context = null
    }

    override fun onCreate() {
        view = createView()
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

    override fun onStop() {

    }

    @Deprecated("Deprecated method")
    override fun onDetach() {

    }

    @Deprecated("Deprecated method")
    override fun onVisibleChange(isVisible: Boolean) {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }
}
