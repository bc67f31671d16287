/*
 * Binds a single-row module header in a RecyclerView that shows a title and description from a
 * module data map. setModuleData stores the map, derives the horizontal padding once from
 * layoutConfig and calls show. The row count is 1 only while the map is non-empty. Clicking the
 * description offers the module URL to layoutConfig first, and passes it to the initializer's
 * startUrl only if layoutConfig does not intercept it.
 */
package com.cytavel.library.lego.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.library.lego.getInitializer
import com.cytavel.library.lego.utils.DpUtils
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.majia.R

class LegoItemHeader(
    private val context: Context,
    private var notifyBySelf: Boolean = true
) : AbstractLayoutBinder() {

    private var moduleData: Map<Any, Any?>? = null
    private var padding = 0

    fun getContext(): Context {
        return context
    }

    fun setModuleData(moduleData: Map<Any, Any?>?) {
        this.moduleData = moduleData
        this.updatePadding()
        this.show()
    }

    /**
     * Padding is computed only while it is still 0: a horizontalSpacing of 12 caches dp2px(12),
     * and later config changes are ignored. A null config or zero spacing leaves it 0, so the next
     * call retries.
     */
    private fun updatePadding() {
        if (this.padding == 0) {
            val layoutConfig = this.layoutConfig
            val margin =
                if (layoutConfig == null) 0.0F else layoutConfig!!.horizontalSpacing
            if (margin > 0.0F) {
                this.padding = DpUtils.dp2px(margin)
            }

        }
    }

    override fun getItemCount(): Int {
        return if (moduleData != null && moduleData!!.isNotEmpty()) 1 else 0
    }

    override fun setNotifyBySelf(notifyBySelf: Boolean) {
        this.notifyBySelf = notifyBySelf
    }

    override fun getNotifyBySelf(): Boolean {
        return notifyBySelf
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // A null root means the parent supplies no layout params at inflation time.
        val view = LayoutInflater.from(context).inflate(R.layout.lego_default_item_header, null)
        return ItemHeaderViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        if (viewHolder is ItemHeaderViewHolder) {
            val data = moduleData
            // An empty or missing map hides the row instead of removing it.
            if (data == null || data.isEmpty()) {
                viewHolder.itemView.visibility = View.GONE
                return
            }
            viewHolder!!.itemView.setPadding(padding, 0, padding, 0)

            val titleView = viewHolder.getTitleView()
            if (titleView != null) {
                // A missing title key shows an empty string.
                titleView.text = data["moduleTitle"]?.toString() ?: ""
            }

            viewHolder.getDescView()?.let { descView ->
                descView.text = data["moduleDesc"]?.toString() ?: ""
                descView.setOnClickListener {
                    throttleClick {
                        val context = viewHolder.itemView.context
                        // Reads moduleData at click time, so the URL reflects the latest
                        // setModuleData call, not the map seen at bind.
                        var url = moduleData?.get("moduleUrl")?.toString()
                        var layoutConfig = this@LegoItemHeader.layoutConfig
                        // A true result from interceptStartUrl consumes the click and skips the
                        // default navigation.
                        if (layoutConfig != null && layoutConfig!!.interceptStartUrl(context,
                                url,
                                adapter?.cardKey,
                                moduleData)
                        ) {
                        } else {
                            // A null URL or card key is passed as an empty string.
                            getInitializer()?.startUrl(context, url ?: "", adapter?.cardKey ?: "")
                        }
                    }
                }
            }
            // Restores visibility, because a recycled holder may have been hidden earlier for
            // empty data.
            viewHolder!!.itemView.visibility = View.VISIBLE
        }
    }

    class ItemHeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private var titleView: TextView? = null
        private var descView: TextView? = null

        init {
            titleView = v.findViewById(R.id.titleTv)
            descView = v.findViewById(R.id.desTv)
        }

        public fun getTitleView(): TextView? {
            return titleView
        }

        public fun setTitleView(titleView: TextView?): Unit {
            this.titleView = titleView
        }

        public fun getDescView(): TextView? {
            return descView
        }

        public fun setDescView(descView: TextView?): Unit {
            this.descView = descView
        }
    }
}
