/*
 * Shows GridInfo items in a RecyclerView that sets up its own adapter and layout manager. setData
 * replaces the list and refreshes every item. Each bind sets the title and logo, shows a badge
 * image only when scriptUrl is non-empty, and attaches click and exposure listeners. A click hides
 * that item's badge and passes the item to onItemClickListener.
 */
package com.cytavel.userbundle.business.me.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.expose.findExposeView
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.me.model.entity.GridInfo

class MultiLineGridView : RecyclerView {

    var onItemClickListener: ((GridInfo) -> Unit)? = null
    private var dataList: List<GridInfo>? = emptyList()
    private val innerAdapter: InnerAdapter = InnerAdapter()
    var multiType: String = "recommendation"

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        adapter = innerAdapter
        layoutManager = MultiLineGridLayoutManager(context)
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item, including those in the first row, gets a 9dp gap above it.
                outRect.top = DeviceUtil.dp2px(context, 9f)
            }
        })
    }

    /**
     * Keeps the given list and redraws all items through notifyDataSetChanged, with no per-item
     * diff.
     */
    fun setData(list: List<GridInfo>) {
        this.dataList = list
        innerAdapter.notifyDataSetChanged()
    }

    inner class InnerAdapter : RecyclerView.Adapter<InnerViewHolder>() {
        override fun getItemCount(): Int {
            // A null list counts as empty.
            return dataList?.size ?: 0
        }

        override fun onBindViewHolder(holder: InnerViewHolder, position: Int) {
            dataList?.get(position)?.apply {
                holder.title.text = mainTitle ?: ""
                ImageLoaderManager.loadImageByKey(logoPath ?: "", holder.image)
                // Both null and empty scriptUrl hide the badge; each bind sets the visibility in
                // both branches.
                if (scriptUrl.isNullOrEmpty()) {
                    holder.script.gone()
                } else {
                    holder.script.visible()
                    scriptUrl?.run { ImageLoaderManager.loadImageByKey(this, holder.script) }
                }
                holder.itemView.setOnClickListener {
                    // Hiding the badge changes only the view; scriptUrl stays set, so a later bind
                    // of this item shows the badge again.
                    holder.script.gone()
                    onItemClickListener?.invoke(this)
                }
                // The exposure listener gets both this grid and the bound item; if findExposeView
                // returns null, no listener is set.
                holder.itemView.findExposeView()?.setExposeListener(MultiLineGridExposeListener(this@MultiLineGridView, this))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.user_view_item_multi_grid, parent, false)
            return InnerViewHolder(view)
        }

    }

    inner class InnerViewHolder : RecyclerView.ViewHolder {
        lateinit var image: ImageView
        lateinit var title: TextView
        var view: View
        lateinit var script: ImageView

        constructor(view: View) : super(view) {
            this.view = view
            // Marks the holder as not recyclable, so RecyclerView does not return it to its pool
            // for reuse.
            setIsRecyclable(false)
            view.apply {
                image = itemView.findViewById(R.id.iv_item_image)
                title = itemView.findViewById(R.id.tv_item_text)
                script = itemView.findViewById(R.id.iv_script)
            }
        }
    }
}
