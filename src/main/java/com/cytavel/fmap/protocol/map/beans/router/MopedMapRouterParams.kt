package com.cytavel.fmap.protocol.map.beans.router

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Params of fk_router_line.
 * Parsed by HBMapApiHandler from the Flutter call's JSON; its fields are read by the map side's
 * API implementations (none in this tree), so unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MopedMapRouterParams
