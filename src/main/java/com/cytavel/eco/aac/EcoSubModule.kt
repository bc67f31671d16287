/*
 * Base for UI sub-modules that borrow the lifecycle and view-model store of a host, observe that
 * lifecycle, and can inflate a layout into a parent view. A module can be attached to a
 * ModuleManager, which records it and registers it as an observer. When the host is destroyed,
 * onDestroy drops the module's view references. setContentView requires parentView and inflates
 * through inflateContent, which skips a layout that is already inflated.
 */
package com.cytavel.eco.aac

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.cytavel.eco.aac.view.EcoViewDelegate
import com.cytavel.support.kotlin.extensions.setVisible

abstract class EcoSubModule(
    private val lifecycleOwner: LifecycleOwner,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    protected var parentView: ViewGroup?
) : DefaultLifecycleObserver, LifecycleOwner, ViewModelStoreOwner {

    protected var moduleManager: ModuleManager? = null
    private var rootView: View? = null
    private var layoutId: Int = 0

    open var isVisible: Boolean = true

    /**
     * Returning the host's lifecycle means that observers added through addObservers follow the
     * host directly.
     */
    override fun getLifecycle(): Lifecycle = lifecycleOwner.lifecycle

    override fun getViewModelStore(): ViewModelStore = viewModelStoreOwner.viewModelStore

    protected fun getViewDelegate() = EcoViewDelegate(rootView)

    open fun setContentView(context: Context, layoutId: Int) {
        val viewGroup =
            parentView ?: throw IllegalArgumentException(" parentView must not be null if you call setContentView ")
        inflateContent(context, layoutId, viewGroup)
    }

    open fun inflateContent(context: Context, layoutId: Int, parentView: ViewGroup) {
        // layoutId starts at 0, so the first real layout always inflates, and asking again for the
        // same id keeps the existing views.
        if (this.layoutId == layoutId) return

        this.parentView = parentView
        if (parentView.childCount > 0) {
            parentView.removeAllViews()
        }
        // With attachToRoot set to true, inflate returns parentView itself, so rootView becomes
        // the parent rather than the layout's top view.
        val view = LayoutInflater.from(context).inflate(layoutId, parentView, true)
        this.layoutId = layoutId
        this.rootView = view
    }

    fun setRootView(view: View) {
        this.rootView = view
    }

    fun addObservers(vararg modules: LifecycleObserver) {
        modules.forEach {
            lifecycle.addObserver(it)
        }
    }

    fun bindModuleManager(moduleManager: ModuleManager) {
        this.moduleManager = moduleManager
    }

    fun applyVisible(visible: Boolean) {
        parentView?.setVisible(visible)
        rootView?.setVisible(visible)
    }

    fun removeObservers(vararg modules: LifecycleObserver) {
        modules.forEach {
            if (it is EcoSubModule) {
                // Sub-modules get onDestroy with this module as owner, which clears their views
                // before they stop observing.
                it.onDestroy(this)
            }
            lifecycle.removeObserver(it)
        }
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        this.rootView = null
        this.parentView = null
    }
}
