package com.cytavel.fmap.protocol.map.beans.marker

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Params of fk_marker_select_by_id / fk_marker_un_select_by_id.
 * Parsed by HBMapApiHandler from the Flutter call's JSON; its fields are read by the map side's
 * API implementations (none in this tree), so unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MopedMapMarkSelectBean
