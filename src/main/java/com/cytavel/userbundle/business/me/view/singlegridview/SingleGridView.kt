/*
 * Shows a single horizontal row of HeaderFunctionInfo entries, each cell with an icon, a title, a
 * dot and a shimmer layout. Every cell is sized to an equal share of the screen width. setData
 * replaces the list and rebinds every cell. A tap clears the dot, reports the position through
 * onSingleLineItemClickListener, and turns off the entry's dot and shimmer flags.
 */
package com.cytavel.userbundle.business.me.view.singlegridview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.me.model.entity.HeaderFunctionInfo
import com.cytavel.userbundle.business.me.view.shimmer.ShimmerLayout
import com.cytavel.userbundle.utils.bindDot
import com.cytavel.userbundle.utils.clearDot

class SingleGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Three blank entries give the row placeholder cells until setData is called.
     */
    private var dataList: List<HeaderFunctionInfo?>? = arrayListOf(
        HeaderFunctionInfo(), HeaderFunctionInfo(), HeaderFunctionInfo()
    )

    var onSingleLineItemClickListener: ((position: Int) -> Unit)? = null

    private val innerAdapter: InnerAdapter

    init {

        innerAdapter = InnerAdapter()
        adapter = innerAdapter
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Share the screen width equally among the items of the single row
                val itemCount = parent.adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    // The width comes from the display, not from this view's own width, and the
                    // integer division drops any remainder; for example, a 1080 px screen with 4
                    // items gives 270 px per cell.
                    view.layoutParams.width = context.resources.displayMetrics.widthPixels / itemCount
                }
            }
        })
        layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
    }

    fun setData(list: List<HeaderFunctionInfo>) {
        dataList = list
        // The whole list is replaced, so a full data-set change is signalled rather than per-item
        // updates.
        innerAdapter.notifyDataSetChanged()
    }


    inner class InnerAdapter : RecyclerView.Adapter<InnerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerViewHolder {
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.user_view_item_single_grid, parent, false)
            return InnerViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: InnerViewHolder, position: Int) {
            // A null entry skips binding, so that cell keeps its inflated layout's defaults.
            val info = dataList?.get(position) ?: return
            holder.title.text = info.text ?: ""
            // A null or empty URL falls back to the local drawable instead of loading by key.
            if (info.iconUrl.isNullOrEmpty()) {
                ImageLoaderManager.loadImageById(R.drawable.user_shape_me_grid_bg, holder.image)
            } else {
                ImageLoaderManager.loadImageByKey(info.iconUrl ?: "", holder.image)
            }

            holder.dot.bindDot(info.dot)
            // The listener captures the position at bind time. The dot is cleared on screen first,
            // and the entry's flags are reset afterwards, so a later rebind shows neither the dot
            // nor the shimmer.
            holder.itemView.setOnClickListener {
                holder.dot.clearDot()
                onSingleLineItemClickListener?.invoke(position)
                info.dot = false
                info.shimmerAnim = false
            }

            if (info.shimmerAnim) {
                holder.shimmerView.startShimmerAnimation()
            } else {
                holder.shimmerView.stopShimmerAnimation()
            }
        }

        override fun getItemCount(): Int {
            return dataList?.size ?: 0
        }
    }

    inner class InnerViewHolder(var view: View) : ViewHolder(
        view
    ) {
        lateinit var image: ImageView
        lateinit var title: TextView
        lateinit var dot: View
        var shimmerView: ShimmerLayout

        init {
            image = itemView.findViewById(R.id.iv_item_image)
            title = itemView.findViewById(R.id.tv_item_text)
            dot = itemView.findViewById(R.id.red_dot)
            shimmerView = itemView.findViewById(R.id.shimmer_view)
            // Marking the holder non-recyclable keeps RecyclerView from reusing it for another
            // position.
            setIsRecyclable(false)
        }
    }
}
