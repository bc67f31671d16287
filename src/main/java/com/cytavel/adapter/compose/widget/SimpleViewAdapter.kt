/*
 * Shows one supplied view as an adapter of zero or one items, with isShowView setting the count.
 * It reports the item's attach to and detach from the window through the visibility callback. The
 * supplier runs whenever a holder is created, and the name is just a stored label.
 */
package com.cytavel.adapter.compose.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one view (from viewSupplier) as a single item while isShowView is true, and tells
 * visibleInvoke when that item enters or leaves the window.
 */
class SimpleViewAdapter(private val viewSupplier: () -> View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var visibleInvoke: ((Boolean) -> Unit)? = null

    var simpleViewName: String = ""
        private set

    var isShowView: Boolean = false
        set(value) {
            // Notifies only on a real change, so setting the same value again does not rebind the
            // list.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    fun setVisibleInvoke(invoke: (Boolean) -> Unit) {
        visibleInvoke = invoke
    }

    fun setSimpleViewName(name: String) {
        simpleViewName = name
    }

    override fun getItemCount(): Int = if (isShowView) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = viewSupplier()
        (view.parent as? ViewGroup)?.removeView(view)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Nothing to bind, because the supplier delivers the view ready.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Entering the window counts as shown and leaving it as hidden; with no callback set,
        // nothing is reported.
        visibleInvoke?.invoke(true)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        visibleInvoke?.invoke(false)
    }
}
