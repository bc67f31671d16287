package com.cytavel.library.lego.provider.cardprovider

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.getInitializer
import com.cytavel.library.lego.protocol.ICard

/**
 * Cards the host registers under their module key (through the Initializer's services).
 */
class CardProvider : IModuleProvider<ICard> {
    override fun provide(moduleEntity: ModuleEntity?): ICard? {
        val key = moduleEntity?.moduleKey ?: return null
        return getInitializer()?.getService(ICard::class.java, key)
    }
}
