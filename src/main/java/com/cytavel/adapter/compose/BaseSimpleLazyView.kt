package com.cytavel.adapter.compose

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/**
 * A one-item home card whose view the card itself inflates into the host's list ([parent]) when
 * the host creates it, and whose data the host loads with [refresh] (first load and pull to
 * refresh). The card shows once it sets simpleAdapter.isShowView.
 */
abstract class BaseSimpleLazyView : BaseSimpleView() {

    /** The host's list the card's view goes into; set by onAttachView. */
    var parent: ViewGroup? = null
        private set

    abstract fun onViewCreate(): View

    /** Loads (again) what the card shows. */
    abstract fun refresh()

    final override fun createView(): View = onViewCreate()

    override fun onAttachView(parentView: ViewGroup) {
        super.onAttachView(parentView)
        parent = parentView
    }

    /** The host page's activity (the card's context). */
    fun requireAppcompatActivity(): AppCompatActivity =
        context as? AppCompatActivity ?: throw IllegalStateException("$this is not attached to an activity")

    override fun onDestroy() {
        super.onDestroy()
        parent = null
    }
}
