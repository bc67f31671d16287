/*
 * Item adapter for one card that passes view lifecycle events on to its layout binder and wraps
 * holder creation and binding in the binder's performance hooks when there are any. Attach and
 * detach reach the binder once per change of state rather than once per holder. The first attached
 * holder marks the binder attached, and the first detached holder marks it detached, even while
 * other holders are still on screen.
 */
package com.cytavel.library.lego.core

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig

class CardViewAdapter(layoutBinder: ILayoutBinder,
                      cardId: Int,
                      adapterId: Int,
                      layoutEntity: LayoutModel,
                      layoutEngine: LayoutConfig.LayoutEngine?,
                      cardKey: String) : ItemViewAdapter(cardId, adapterId, layoutBinder, layoutEntity, layoutEngine, cardKey) {

    /**
     * Times holder creation between onRenderStart and onRenderEnd.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        layoutBinder.getPerf()?.onRenderStart()
        val viewHolder = createViewHolder(parent, layoutBinder, viewType)
        layoutBinder.getPerf()?.onRenderEnd()
        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        layoutBinder.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Hooks run in this order: onDestroy before binding, then onPause after a successful bind;
        // if binding throws, onRenderError is called instead and the exception is not rethrown.
        layoutBinder.getPerf()?.onDestroy()

        try {
            bindViewHolder(holder, layoutBinder, position)
            layoutBinder.getPerf()?.onPause()
        } catch (exception: Exception) {
            layoutBinder.getPerf()?.onRenderError(exception)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (!layoutBinder.isAttached()) {
            layoutBinder.onViewAttachedToWindow(holder)
            layoutBinder.setAttachedState(true)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (layoutBinder.isAttached()) {
            layoutBinder.onViewDetachedFromWindow(holder)
            layoutBinder.setAttachedState(false)
        }
    }

}
