/*
 * Wraps a LayoutViewAdapter as a vlayout DelegateAdapter.Adapter so one card section can sit
 * inside a shared DelegateAdapter. Item count, view types, holder creation, binding, attach,
 * detach and recycle are all forwarded to viewAdapter. When vlayout asks for a layout helper, the
 * adapter's layoutModel picks the helper type and its settings, and then horizontal padding is
 * applied to BaseLayoutHelper results. For STAGGER sections the built helper is also kept in
 * helperReference, so the scroll code in LayoutDelegateV1 can reach it.
 */
package com.cytavel.library.lego.engine.v1

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.BaseLayoutHelper
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.RangeGridLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.core.ICardAdapter
import com.cytavel.library.lego.engine.v1.layout.ImageLinearLinearLayoutHelper
import com.cytavel.library.lego.engine.v1.layout.SafeLinearLayoutHelper
import com.cytavel.library.lego.engine.v1.layout.SafeRangeGridLayoutHelper
import com.cytavel.library.lego.engine.v1.layout.StaggerLayoutHelper

import java.lang.ref.WeakReference

internal class CardAdapterDelegateV1(var viewAdapter: LayoutViewAdapter) :
    DelegateAdapter.Adapter<RecyclerView.ViewHolder>(), ICardAdapter {

    /**
     * Set only when a STAGGER helper is built, and each such build overwrites it. Because the
     * reference is weak, it does not keep the helper alive, so get() can return null once the
     * helper is collected.
     */
    var helperReference: WeakReference<LayoutHelper>? = null

    override fun applyItemLayoutParams(itemView: View, height: Int, width: Int) {
        // The width is always MATCH_PARENT and only height comes from the caller. The params are
        // wrapped in vlayout's LayoutParams so the item can be laid out by VirtualLayoutManager.
        itemView.layoutParams = VirtualLayoutManager.LayoutParams(
            RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
            )
        )
    }

    override fun getItemViewType(position: Int): Int {
        return viewAdapter.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return viewAdapter.getItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        viewAdapter.onBindViewHolder(holder, position)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The base class hook runs before the wrapped adapter's, and detach and recycle below keep
        // the same order.
        super.onViewAttachedToWindow(holder)
        viewAdapter.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        viewAdapter.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        viewAdapter.onViewRecycled(holder)
    }

    /**
     * vlayout calls this to get this section's helper, and each call builds a fresh helper from
     * the current layoutModel.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return buildLayoutHelper()
    }

    private fun createLayoutHelper(model: LayoutModel): LayoutHelper {
        // The when has no else branch, so it must cover every LayoutType case. The same model
        // fields are reused with a different meaning in each branch.
        return when (model.type) {
            LayoutType.LINEAR -> {
                SafeLinearLayoutHelper().apply {
                    // For linear sections, leftMargin is used as the divider height between items.
                    setDividerHeight(model.leftMargin)
                }
            }
            LayoutType.GRID -> {
                // For grid sections, rightMargin is passed as the span count.
                GridLayoutHelper(model.rightMargin)
            }
            LayoutType.SIMPLE -> {
                SingleLayoutHelper()
            }
            LayoutType.IMAGE_LINEAR -> {
                ImageLinearLinearLayoutHelper().apply {
                    setOffset(model.offset)
                }
            }
            LayoutType.STICKY -> {
                StickyLayoutHelper()
            }
            LayoutType.HEADER_GRID -> {
                // A rightMargin of 0 falls back to a single span, so 0 gives 1 span and 3 gives 3.
                // paddingTop becomes the horizontal gap and bottomMargin the vertical gap.
                SafeRangeGridLayoutHelper(if (model.rightMargin != 0) model.rightMargin else 1).apply {
                    setHGap(model.paddingTop)
                    setVGap(model.bottomMargin)
                    setAutoExpand(false)
                    // The first item of the range spans the whole row as a header.
                    setSpanSizeLookup(object : GridLayoutHelper.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // startPosition is the range's first adapter position. With spanCount
                            // 3, that position takes all 3 spans and every later item takes 1,
                            // giving three items per row after it.
                            return if (position == startPosition) spanCount else 1
                        }
                    })
                }
            }
            LayoutType.COLUMN -> {
                ColumnLayoutHelper().apply {
                    // extras are used as the column weights. A weight of 0f leaves the aspect
                    // ratio unset, and any other value is passed as the ratio.
                    setWeights(model.extras)
                    if (0f != model.weight) {
                        setAspectRatio(model.weight)
                    }
                }
            }
            LayoutType.STAGGER -> {
                StaggerLayoutHelper().apply {
                    // The lane count defaults to 2 when rightMargin is 0, and the gaps come from
                    // paddingTop and bottomMargin as in HEADER_GRID.
                    setLane(if (model.rightMargin == 0) 2 else model.rightMargin)
                    setHGap(model.paddingTop)
                    setVGap(model.bottomMargin)
                    // Stored so the scroll listener in LayoutDelegateV1 can find this helper and
                    // run its gap check.
                    helperReference = WeakReference(this)
                }
            }
        }
    }

    private fun applyPadding(helper: BaseLayoutHelper, model: LayoutModel) {
        // gridSpan and gridSpanBase become the left and right padding. A null value leaves that
        // side as the helper already had it.
        model.gridSpan?.let { helper.paddingLeft = it }
        model.gridSpanBase?.let { helper.paddingRight = it }

        // Range grid helpers also get setPadding with the same values, with nulls read as 0 and
        // top and bottom forced to 0. For example, gridSpan 8 with a null gridSpanBase gives (8,
        // 0, 0, 0).
        if (helper is RangeGridLayoutHelper) {
            val leftPadding = model.gridSpan ?: 0
            val rightPadding = model.gridSpanBase ?: 0
            helper.setPadding(leftPadding, 0, rightPadding, 0)
        }
    }

    private fun buildLayoutHelper(): LayoutHelper {
        val model = viewAdapter.layoutModel
        val helper = createLayoutHelper(model)

        // Padding is applied only to BaseLayoutHelper subclasses, and any other helper is returned
        // exactly as created.
        if (helper is BaseLayoutHelper) {
            applyPadding(helper, model)
        }

        return helper
    }
}
