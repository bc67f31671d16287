package com.cytavel.fmap.protocol.map.beans.marker

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * One marker of fk_marker_draw / fk_update_marker_by_tag; also sent back on marker events.
 * Parsed by HBMapApiHandler from the Flutter call's JSON; its fields are read by the map side's
 * API implementations (none in this tree), so unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MopedMapMarkBean
