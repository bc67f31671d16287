package com.cytavel.library.lego.engine

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.protocol.LegoDataSource

/**
 * Hands a card the data of its own entity from a request made for it alone.
 */
internal class CardDataCallback(private val card: ICard) : IDataProvider.DataCallback {
    override fun onSuccess(modules: MutableList<ModuleEntity>) {
        val entity = modules.firstOrNull { it.moduleKey == card.key }
        if (entity == null) {
            card.loadEnd()
            return
        }
        card.onDataRefresh(entity.moduleData, LegoDataSource.NET_DATA_SOURCE)
        card.afterDataRefresh()
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        card.loadEnd()
    }
}
