/*
 * Base of composed page modules. It keeps the context of the parent it is attached to and the
 * arguments it is given. It turns the host's visibility reports into onViewAttach or onViewDetach,
 * but only when the state really changes. The other lifecycle callbacks are empty defaults.
 */
package com.cytavel.adapter.compose

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A page module shown through its own RecyclerView adapter in the host page's list.
 */
abstract class BaseView : ViewLifeCycle {

    var context: Context? = null
        private set

    var bundle: Bundle? = null

    var isVisible: Boolean = false
        private set

    abstract fun getAdapter(): RecyclerView.Adapter<*>

    open fun layout(): LayoutEntity = LayoutEntity()

    /** The host finished refreshing its data. */
    open fun refreshComplete() {}

    override fun setArguments(bundle: Bundle?) {
        this.bundle = bundle
    }

    override fun onAttachView(parentView: ViewGroup) {
        this.context = parentView.context
    }

    override fun onVisibleChange(isVisible: Boolean) {
        // Repeated reports of the same state are ignored, so reporting visible twice calls
        // onViewAttach once.
        if (this.isVisible != isVisible) {
            this.isVisible = isVisible
            if (isVisible) onViewAttach() else onViewDetach()
        }
    }

    override fun onCreate() {}

    override fun onViewAttach() {}

    override fun onViewDetach() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDetach() {}

    override fun onDestroy() {
        // The context is null before onAttachView and after destroy, so subclasses must check it.
        context = null
    }
}
