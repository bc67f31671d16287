package com.cytavel.bifrost.embedview

import com.mpaas.mriver.integration.embed.RVEmbedProxy

/** The native views mini programs may embed, by type; none are offered yet. */
class CytavelEmbedProxy : RVEmbedProxy {
    private val views = mutableMapOf<String, Class<*>>()

    override fun getEmbedViewClass(type: String): Class<*>? = views[type]
}
