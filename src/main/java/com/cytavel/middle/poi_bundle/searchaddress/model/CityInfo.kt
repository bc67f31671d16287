package com.cytavel.middle.poi_bundle.searchaddress.model

import java.io.Serializable

/** The city a map pick starts in. */
class CityInfo(var cityName: String? = null, var cityCode: String? = null) : Serializable
