package com.cytavel.mapbundle.recommend.model

/**
 * One recommended spot as reported in tracking.
 */
class RecommendUbt {
    var POI_id: String = ""
    var POI_name: String? = ""
    var lat: String = ""
    var lon: String = ""
}
