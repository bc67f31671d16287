package com.cytavel.library.lego.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytavel.library.lego.api.model.PreLayoutEntity
import com.cytavel.library.lego.core.ILayout
import com.cytavel.library.lego.engine.service.IPreLoadLayoutService
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Gives a layout module its views: a preloaded one when the page has it, else a fresh inflate.
 * Every layout asked for is recorded, so the page can preload it next time.
 */
class ExtensionManager(private val context: Context, val layout: ILayout) {

    private var preLoadLayoutService: IPreLoadLayoutService? = null

    fun setPreLoadLayoutService(service: IPreLoadLayoutService?) {
        preLoadLayoutService = service
    }

    fun inflate(layoutKey: String, layoutId: Int, parent: ViewGroup?): View {
        record(layoutKey, layoutId)
        return preLoadLayoutService?.getLayout(layoutKey, context)
            ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
    }

    private fun record(layoutKey: String, layoutId: Int) {
        synchronized(extensions) {
            val entity = extensions.firstOrNull { it.layoutKey == layoutKey }
            if (entity != null) {
                entity.count++
            } else {
                extensions.add(PreLayoutEntity(layoutKey, context.resources.getResourceEntryName(layoutId), 1))
            }
        }
    }

    companion object {
        private val extensions = CopyOnWriteArrayList<PreLayoutEntity>()

        fun getExtensions(): CopyOnWriteArrayList<PreLayoutEntity> = extensions
    }
}
