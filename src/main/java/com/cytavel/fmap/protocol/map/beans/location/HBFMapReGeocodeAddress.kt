/*
 * Holds address strings and a list of HBFMapPoiItem entries, each defaulting to empty.
 */
package com.cytavel.fmap.protocol.map.beans.location

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON properties are ignored when Jackson reads this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HBFMapReGeocodeAddress {
    var adCode = "";
    var district = "";
    var cityName = "";
    var cityCode = "";
    var formatAddress = "";
    var pois: MutableList<HBFMapPoiItem> = mutableListOf();
}
