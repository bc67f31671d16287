/*
 * Connects a LegoRecyclerView to vlayout by installing a lazily created SafeVirtualLayoutManager
 * and a LayoutAdapterV1 built on it when setLayoutConfig runs. Section adapters arrive as
 * LayoutViewAdapter lists and are narrowed to their CardAdapterDelegateV1 before reaching
 * layoutAdapter, and each change is followed by a full notifyDataSetChanged. Position lookups go
 * the other way, from the combined adapter back to the wrapped LayoutViewAdapter. A scroll
 * listener checks whether the last visible item belongs to a STAGGER section and, if so, triggers
 * that section's staggered gap check.
 */
package com.cytavel.library.lego.engine.v1

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.core.ILayoutDelegate

internal class LayoutDelegateV1(var recyclerView: LegoRecyclerView) : ILayoutDelegate {
    /**
     * Both objects are lazy, and layoutAdapter needs the manager, so first touching layoutAdapter
     * (even through getItemCount) creates both. Prefetch is set to 4 items.
     */
    private val virtualLayoutManager: SafeVirtualLayoutManager by lazy { SafeVirtualLayoutManager(recyclerView.context).apply { setInitialPrefetchItemCount(4) } }
    private val layoutAdapter: LayoutAdapterV1 by lazy { LayoutAdapterV1(virtualLayoutManager) }

    /**
     * Entries whose cardAdapter is null or not a CardAdapterDelegateV1 are dropped without notice,
     * so the list passed on can be shorter than the input.
     */
    private fun List<LayoutViewAdapter>.toCardAdapters() = mapNotNull { it.cardAdapter as? CardAdapterDelegateV1 }

    override fun getItemCount(): Int {
        return layoutAdapter.itemCount
    }

    override fun getAdapter(position: Int): LayoutViewAdapter? {
        // Returns null when no section holds the position or when that section's adapter is not a
        // CardAdapterDelegateV1.
        return (layoutAdapter.findAdapterByPosition(position)?.second as? CardAdapterDelegateV1)?.viewAdapter
    }

    override fun setLayoutConfig(config: LayoutConfig) {
        // Each call sets the manager and adapter again and registers one more scroll listener.
        recyclerView.layoutManager = virtualLayoutManager
        recyclerView.adapter = layoutAdapter
        config.run {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private fun shouldHandleScroll(): Boolean {
                    return true
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (shouldHandleScroll()) {
                        handleScroll(recyclerView)
                    }
                }

                private fun handleScroll(view: RecyclerView) {
                    (view.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                        val lastItem = layoutManager.findLastVisibleItemPosition()
                        // this@LayoutDelegateV1 is needed because the onScrolled parameter shadows
                        // the property. The section that owns the last visible position is looked
                        // up, and only STAGGER sections go on.
                        val adapter = this@LayoutDelegateV1.recyclerView.findAdapterPosition(lastItem)
                        if (adapter != null && LayoutType.STAGGER == adapter.layoutModel?.type) {
                            // The helper comes from the weak reference set in
                            // CardAdapterDelegateV1. If it has been collected or is not a
                            // StaggeredGridLayoutHelper, nothing happens.
                            val layoutHelper = (adapter.cardAdapter as? CardAdapterDelegateV1)?.helperReference?.get() as? StaggeredGridLayoutHelper
                            layoutHelper?.let {
                                checkGaps(layoutHelper)
                            }
                        }
                    }
                }

                // Invokes the helper's private gap check so staggered columns get rebalanced.
                private fun checkGaps(helper: StaggeredGridLayoutHelper) {
                    // The method is looked up by name on every qualifying scroll.
                    // getDeclaredMethod throws NoSuchMethodException if no such method exists, and
                    // nothing here catches it.
                    StaggeredGridLayoutHelper::class.java.getDeclaredMethod("checkForGaps").run {
                        isAccessible = true
                        this.invoke(helper)
                    }
                }
            })
        }
    }

    override fun setAdapters(viewAdapters: List<LayoutViewAdapter>) {
        layoutAdapter.run {
            addAdapters(viewAdapters.toCardAdapters())
            notifyDataSetChanged()
        }
    }

    override fun addAdapters(viewAdapters: List<LayoutViewAdapter>) {
        layoutAdapter.run {
            setAdapters(viewAdapters.toCardAdapters())
            notifyDataSetChanged()
        }
    }

    override fun removeAdapter(position: Int) {
        virtualLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    override fun replaceAdapters(viewAdapters: List<LayoutViewAdapter>?) {
        // A null or empty list returns before the adapter is touched, so no refresh happens in
        // that case.
        if (viewAdapters.isNullOrEmpty()) return
        layoutAdapter.run {
            removeAdapters(viewAdapters.toCardAdapters())
            notifyDataSetChanged()
        }
    }
}
