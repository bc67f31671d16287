/*
 * Adapts a layout binder whose item count comes from one of two places. If the binder is an
 * AbstractLayoutBinder with notifyBySelf, the count is the binder's own itemCount. Otherwise it is
 * a local patchCount toggled between 0 and 1. updatePatchState adds or removes that single item,
 * and refreshPatch redraws it. Both return early in the notifyBySelf case. poorNotify chooses
 * whether notifications target position 0 alone.
 */
package com.cytavel.library.lego.helper

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.library.lego.core.ILayoutBinder
import com.cytavel.library.lego.core.ItemViewAdapter
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.engine.LayoutConfig

class PatchItemAdapter(layoutBinder: ILayoutBinder, cardId: Int, adapterId: Int, private val poorNotify: Boolean, layoutEngine: LayoutConfig.LayoutEngine?, layoutModel: LayoutModel, cardKey: String) :
    ItemViewAdapter(cardId, adapterId, layoutBinder, layoutModel, layoutEngine, cardKey) {
    /**
     * updatePatchState keeps this at 0 or 1, but setPatchCount stores any value and sends no
     * notification.
     */
    private var patchCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent, layoutBinder, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Exceptions from the binder are logged rather than thrown out of RecyclerView's bind
        // pass.
        try {
            bindViewHolder(holder, layoutBinder, position)
        } catch (e: Exception) {
            Log.e("PatchItemAdapter", "Failed to bind item at position $position", e)
        }
    }

    override fun getItemCount(): Int {
        return with(layoutBinder) {
            if (this is AbstractLayoutBinder && notifyBySelf) {
                itemCount
            } else {
                patchCount
            }
        }
    }

    fun setPatchCount(patchCount: Int) {
        this.patchCount = patchCount
    }

    // Shows (count 1) or hides (count 0) the single patch item unless the binder notifies by itself.
    fun updatePatchState(mask: Int) {
        if (layoutBinder is AbstractLayoutBinder && layoutBinder.notifyBySelf) {
            return
        }
        // Any positive mask means shown, and zero or a negative mask means hidden. A call that
        // repeats the current state returns early, so no duplicate insert or remove is sent.
        if ((mask > 0)) {
            if (patchCount > 0) {
                return
            }
            patchCount = 1
            // Without poorNotify, the count changes here with no notification sent.
            if (poorNotify) {
                notifyItemInserted(0)
            }
        } else {
            if (patchCount <= 0) {
                return
            }
            patchCount = 0
            if (poorNotify) {
                notifyItemRemoved(0)
            }
        }
    }

    fun refreshPatch() {
        if (layoutBinder is AbstractLayoutBinder && layoutBinder.notifyBySelf) {
            return
        }
        // There is nothing to redraw while the item is hidden.
        if (patchCount <= 0) {
            return
        }
        // Without poorNotify the whole adapter is refreshed through notifyDataChanged, and with it
        // only position 0 is redrawn.
        if (!poorNotify) {
            notifyDataChanged()
        } else {
            notifyItemChanged(0)
        }
    }
}
