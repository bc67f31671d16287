/*
 * GravitySnapHelper builds on LinearSnapHelper, which settles the view nearest the centre. It
 * reports the settled position once per change. EdgeItemDecoration pads the two ends so the end
 * tabs can be centred. ItemSpaceDecoration adds gaps between tabs.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.publicbundle.utils.DeviceUtil

/**
 * Snaps the tab nearest the middle (the gravity the right pages use) and tells [listener] the tab
 * it settled on; smoothScrollToPosition brings a tab there.
 */
class GravitySnapHelper(val gravity: Int, val enableSnapLastItem: Boolean, private val listener: SnapListener?) : LinearSnapHelper() {
    interface SnapListener {
        fun onSnap(position: Int)
    }

    private var recyclerView: RecyclerView? = null
    private var snapToPadding = false
    /**
     * Remembers the last reported position so that settling on the same tab again does not notify.
     */
    private var lastSnap = RecyclerView.NO_POSITION

    fun setSnapToPadding(snapToPadding: Boolean) {
        this.snapToPadding = snapToPadding
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Acts only once scrolling has stopped.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val view = rv.layoutManager?.let { findSnapView(it) } ?: return
                val position = rv.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION && position != lastSnap) {
                    lastSnap = position
                    listener?.onSnap(position)
                }
            }
        })
    }

    fun smoothScrollToPosition(position: Int) {
        // Setting this first keeps the later idle callback from reporting a tab that code chose.
        lastSnap = position
        recyclerView?.smoothScrollToPosition(position)
    }
}

/** Room at both ends so the first and last tabs can reach the middle. */
class EdgeItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A MATCH_PARENT or WRAP_CONTENT width is negative and counts as 0. A 1080 px list with
        // 200 px tabs gets 440 px at each end.
        val edge = (parent.width - view.layoutParams.width.coerceAtLeast(0)) / 2
        if (position == 0) outRect.left = edge
        // A single item is both first and last, so it gets padding on both sides.
        if (position == state.itemCount - 1) outRect.right = edge
    }
}

/** [spaceDp] between neighbouring tabs. */
class ItemSpaceDecoration(private val spaceDp: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Puts the gap on the left of every tab except the first.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = DeviceUtil.dip2px(view.context, spaceDp)
    }
}
