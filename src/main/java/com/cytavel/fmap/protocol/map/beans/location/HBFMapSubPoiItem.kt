/*
 * Holds one entry of HBFMapPoiItem.subPois as mutable fields with defaults.
 */
package com.cytavel.fmap.protocol.map.beans.location

class HBFMapSubPoiItem {
    var latitude = 0.00
    var longitude = 0.00
    /**
     * Stays -1 until a distance is set.
     */
    var distance = -1
    var name = ""
    var sname = ""
    var address = ""
    var poiID = ""
    var type = ""
    var subName = ""
    var snippet = ""
    var subTypeDes = ""
}
