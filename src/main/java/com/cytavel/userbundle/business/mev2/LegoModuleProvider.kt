package com.cytavel.userbundle.business.mev2

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.provider.cardprovider.CardProvider

/** The "my page" modules: each is the card registered under its key. */
class LegoModuleProvider : IModuleProvider<ICard> {
    private val registered = CardProvider()

    override fun provide(moduleEntity: ModuleEntity?): ICard? = registered.provide(moduleEntity)
}
