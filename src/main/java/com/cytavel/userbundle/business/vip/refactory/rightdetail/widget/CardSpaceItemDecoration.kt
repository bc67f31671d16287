/*
 * Converts spaceDp to pixels per item and puts it above every item except position 0; a detached
 * view's position of -1 also gets none.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.publicbundle.utils.DeviceUtil

/** [spaceDp] between stacked cards (none above the first). */
class CardSpaceItemDecoration(private val spaceDp: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = DeviceUtil.dip2px(view.context, spaceDp)
    }
}
