package com.cytavel.fmap.protocol.map.beans.polygon

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Params of fk_map_move_to_point.
 * Parsed by HBMapApiHandler from the Flutter call's JSON; its fields are read by the map side's
 * API implementations (none in this tree), so unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MopedMapPointBean
