/*
 * Chains two card providers so the second is tried only when the first returns null.
 */
package com.cytavel.library.lego.provider.cardprovider

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.protocol.ICard

/**
 * Asks the page's provider first, then the dynamic (moduleType) provider.
 */
class PrimaryCardProvider(
    private val primary: IModuleProvider<ICard>,
    private val fallback: IModuleProvider<ICard>
) : IModuleProvider<ICard> {
    /**
     * Both providers receive the same entity, null included.
     */
    override fun provide(moduleEntity: ModuleEntity?): ICard? =
        primary.provide(moduleEntity) ?: fallback.provide(moduleEntity)
}
