/*
 * Keeps a horizontal tab RecyclerView and a ViewPager on the same position. When the list snaps to
 * an item, onSnap jumps the pager there without animation. Selecting a page posts a smooth scroll
 * of the list to that index. On every list scroll, the visible tabs are reset to normal size with
 * a dimming overlay, and the one the snap helper finds centered is enlarged and undimmed. All
 * wiring happens in the constructor, so creating the helper is enough to link the two views.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail

import android.view.Gravity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.rightdetail.widget.EdgeItemDecoration
import com.cytavel.userbundle.business.vip.refactory.rightdetail.widget.GravitySnapHelper
import com.cytavel.userbundle.business.vip.refactory.rightdetail.widget.ItemSpaceDecoration

class RecyclerViewPagerHelper(
    recyclerView: RecyclerView,
    private val viewPager: ViewPager
) : RecyclerView.OnScrollListener(), ViewPager.OnPageChangeListener, GravitySnapHelper.SnapListener {

    private val snapHelper =
        GravitySnapHelper(Gravity.CENTER, true, this)

    private var enabled: Boolean = true

    init {
        recyclerView.addItemDecoration(EdgeItemDecoration())
        recyclerView.addItemDecoration(
            ItemSpaceDecoration(
                20
            )
        )
        snapHelper.setSnapToPadding(true)
        snapHelper.attachToRecyclerView(recyclerView)
        viewPager.addOnPageChangeListener(this)
        recyclerView.addOnScrollListener(this)
    }

    fun getSnapHelper() = snapHelper

    fun setCurrentPage(position: Int) {
        viewPager.setCurrentItem(position, false)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) = Unit

    override fun onPageSelected(position: Int) {
        // Posted to the pager's message queue, so the list scroll runs after the current
        // page-change dispatch returns.
        viewPager.post {
            scrollToPositionSmooth(position)
        }
    }

    override fun onSnap(position: Int) {
        viewPager.setCurrentItem(position, false)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    private fun scrollToPositionSmooth(position: Int) {
        snapHelper.smoothScrollToPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Every item layout must contain an ImageView with id alphaView, or the alpha assignment
        // fails on the missing view. Example: tabs at scale 1 with alpha 0.2, except the snapped
        // one at 1.5 with alpha 0.
        for (index in 0 until recyclerView.childCount) {
            val item = recyclerView.getChildAt(index)
            item.scaleX = 1f
            item.scaleY = 1f
            item.findViewById<ImageView>(R.id.alphaView).alpha = 0.2f
        }
        val centerView = recyclerView.layoutManager?.let { snapHelper.findSnapView(it) }
        centerView?.run {
            scaleX = 1.5f
            scaleY = 1.5f
            findViewById<ImageView>(R.id.alphaView).alpha = 0f
        }
    }
}
