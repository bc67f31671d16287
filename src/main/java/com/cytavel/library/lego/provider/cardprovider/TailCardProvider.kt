package com.cytavel.library.lego.provider.cardprovider

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.protocol.ICard

/**
 * Lets the tail provider (the footer) answer for what the others do not know.
 */
class TailCardProvider(
    private val provider: IModuleProvider<ICard>,
    private val tail: IModuleProvider<ICard>
) : IModuleProvider<ICard> {
    override fun provide(moduleEntity: ModuleEntity?): ICard? =
        provider.provide(moduleEntity) ?: tail.provide(moduleEntity)
}
