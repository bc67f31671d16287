package com.cytavel.magiccube.v2.net.request

import com.cytavel.networking.http.core.BaseApiModel

/**
 * The common fields (sys tag, client id, system code, version, ticket) a card's gateway request
 * carries, from the gateway's config.
 */
class MagicRequest : BaseApiModel()
