package com.cytavel.fmap.protocol.map.common.bean

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** A map point sent to Flutter with map events (click, camera). */
@JsonIgnoreProperties(ignoreUnknown = true)
class HBLatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)
