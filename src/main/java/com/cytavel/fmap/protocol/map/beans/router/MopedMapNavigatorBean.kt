package com.cytavel.fmap.protocol.map.beans.router

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * One entry of fk_navigator.
 * Parsed by HBMapApiHandler from the Flutter call's JSON; its fields are read by the map side's
 * API implementations (none in this tree), so unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MopedMapNavigatorBean
