/*
 * Media backed by a DSLContainer. loadMediaSuspend reads scene names, style URL and style data
 * from the adapter's result bean and loads them into the container. The parser's success code
 * becomes 0, and any other code is returned unchanged. Each clicked URL except the close link goes
 * to the adapter's handleClick. Then every URL, the close link included, is forwarded to the
 * registered listener.
 */
package com.cytavel.taskcenter.loader.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.taskcenter.loader.listener.IMedia
import com.cytavel.taskcenter.loader.listener.IResultAdapter
import com.cytavel.taskcenter.loader.widget.DSLContainer.OnDslClickListener

class DSLMedia(private val context: Context, private var adapter: IResultAdapter) : IMedia, OnDslClickListener, IDSLMediaListener {

    /**
     * Only one listener is kept; registering again replaces it.
     */
    private var onDslClickListener: OnDslClickListener? = null

    private val view: DSLContainer = DSLContainer(context).apply {
        onDslClickListener = this@DSLMedia
    }

    override fun getMediaView(): View {
        return view
    }

    override suspend fun loadMediaSuspend(): Int {
        // The bean is read through the adapter at load time, so an adapter swapped in by
        // updateResultAdapter applies to the next load.
        val sceneName = adapter.getResultBean().params.sceneName
        val subSceneName = adapter.getResultBean().params.subSceneName
        val magicInfo = MagicInfo.Builder().sceneName(sceneName).subSceneName(subSceneName).build()
        val result = view.load(adapter.getResultBean().styleUrl,
                adapter.getResultBean().styleData,
                magicInfo)
        if (result == DSLParser.ErrorCode.SUCCESS.code) {
            return 0
        }
        return result
    }

    override fun onDslClick(url: String) {
        if (url != CLOSE_DSL_URL) {
            adapter.handleClick(context, url)
        }
        onDslClickListener?.onDslClick(url)
    }

    companion object {
        private const val CLOSE_DSL_URL = "appscheme://app.example/closepop"
    }

    override fun registerDSLClickListener(listener: OnDslClickListener) {
        onDslClickListener = listener
    }

    override fun updateResultAdapter(adapter: IResultAdapter) {
        this.adapter = adapter
    }
}
