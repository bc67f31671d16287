/*
 * Holds one module's data and shows it as at most one item, whose view loads a style from dslUrl
 * using that data. onDataRefresh stores the data, calls show and reports exposure tracking.
 * getItemCount shows the item only when both the data and dslUrl are present. Style loads run as
 * coroutines on a CoroutineSupport that onDestroy cancels. Subclasses can replace the holder, the
 * data source, the binding and the coroutine scope through the open methods.
 */
package com.cytavel.library.lego.helper

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.magiccube.widget.MagicBoxLayout
import kotlinx.coroutines.launch

@Deprecated(message = "不再建议使用,请使用 [DynamicCard]")
open class MagicDslCard : SimpleCard() {
    private var data: Any? = null
    private val coroutineSupport = CoroutineSupport()

    // Reports the module exposure using the "trackParam" of the data, falling back to the card's track params.
    private fun reportTrack() {
        // Nothing is tracked while the card shows no item, that is, while the data is null or
        // dslUrl is null or empty.
        if (itemCount <= 0) return
        try {
            val trackParam = getData()
            val trackMap = trackParam as? Map<*, *>
            val trackObj = trackMap?.get("trackParam")
            // The ids come from a non-null "trackParam" entry when the data is a map with one, and
            // otherwise from the data itself. For example, {"trackParam": {...}} reads the inner
            // map, and {"pageId": ...} reads the outer one.
            var trackParams = trackObj ?: trackParam
            val mutableMap = trackParams as? Map<*, *>
            val categoryId = mutableMap?.get("categoryId") as? String
            val pageId = mutableMap?.get("pageId") as? String
            val moduleId = mutableMap?.get("moduleId") as? String
            var businessInfo = mutableMap?.get("businessInfo")
            @Suppress("UNCHECKED_CAST")
            val businessInfoMap = businessInfo as? HashMap<String,Any>
            // Tracking happens only when all three ids are strings. A businessInfo value that is
            // not a HashMap is passed as null.
            if (categoryId != null && pageId != null && moduleId != null) {
                LegoTrackHelper.trackModuleEvent(categoryId, pageId, moduleId, businessInfoMap)
            }
        } catch (e: Exception) { }
    }

    protected open fun createBoxViewHolder(context: Context): RecyclerView.ViewHolder {
        return SimpleViewHolder(MagicBoxLayout(context))
    }

    protected open fun getData(): Any? = data

    protected open fun bindView(holder: RecyclerView.ViewHolder, dataMap: Map<String, Any>) {
        val contentView = holder.itemView as? MagicBoxLayout ?: return
        // Loading is asynchronous on the card's coroutine scope, so the cancel in onDestroy stops
        // loads that are still pending.
        getCoroutineSupport().launch {
            contentView.loadStyleUrl(dslUrl, dataMap, null)
        }
    }

    protected open fun setData(data: Any?) {
        this.data = data
    }

    protected open fun getCoroutineSupport(): CoroutineSupport = coroutineSupport

    override fun getItemCount(): Int {
        // For example, data present with dslUrl "" gives 0, and data present with a non-empty url
        // gives 1.
        return if (getData() == null || dslUrl.isNullOrEmpty()) 0 else 1
    }

    override fun layout(): LayoutModel {
        return LayoutModel(LayoutType.SIMPLE)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        val dataContext = context
        // Binding is skipped when there is no context or when the host activity is finishing.
        if (dataContext == null || dataContext is Activity && dataContext.isFinishing) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val dataMap = getData() as? Map<String, Any> ?: return
        bindView(holder, dataMap)
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        val dataContext = context ?: return SimpleViewHolder(View(context))
        return createBoxViewHolder(dataContext)
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        // The data must be stored before reportTrack, which reads it back through getData and the
        // item count.
        setData(moduleData)
        show()
        reportTrack()
    }

    override fun onDestroy() {
        super.onDestroy()
        getCoroutineSupport().cancel()
    }
}
