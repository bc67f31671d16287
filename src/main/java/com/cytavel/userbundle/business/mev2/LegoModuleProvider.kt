package com.cytavel.userbundle.business.mev2

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.provider.cardprovider.CardProvider
import com.cytavel.userbundle.business.mev2.view.MyGridCard
import com.cytavel.userbundle.business.mev2.view.MyInformationCard

/**
 * The "my page" modules: the profile is [MyInformationCard], the grid [MyGridCard]; the others are the
 * cards registered under their key.
 */
class LegoModuleProvider : IModuleProvider<ICard> {
    private val registered = CardProvider()

    override fun provide(moduleEntity: ModuleEntity?): ICard? = when (moduleEntity?.moduleKey) {
        MeFragmentV2.PROFILE_MODULE_KEY -> MyInformationCard()
        MeFragmentV2.GRID_MODULE_KEY -> MyGridCard()
        else -> registered.provide(moduleEntity)
    }
}
