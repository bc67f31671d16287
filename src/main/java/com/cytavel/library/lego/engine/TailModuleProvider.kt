/*
 * Maps one module key to a footer card and answers null for everything else, so it can sit last in
 * a provider chain.
 */
package com.cytavel.library.lego.engine

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.helper.FooterCard
import com.cytavel.library.lego.protocol.ICard

/**
 * Makes the footer card for the "_footer" entity Lego appends.
 */
internal class TailModuleProvider : IModuleProvider<ICard> {
    /**
     * A null entity or any other key gives null.
     */
    override fun provide(moduleEntity: ModuleEntity?): ICard? =
        if (moduleEntity?.moduleKey == FOOTER_KEY) FooterCard() else null

    companion object {
        const val FOOTER_KEY = "_footer"
    }
}
