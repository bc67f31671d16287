/*
 * Holds two city lists, each read from and written to the JSON key named by a constant in
 * EcoCityConfig rather than by its property name.
 */
package com.cytavel.eco_middle_business.data.config.model

import org.codehaus.jackson.annotate.JsonProperty

class CityResult {
    @field:JsonProperty(ECO_KEY_CITY_OPEN)
    var cityOpenResult: MutableList<CityItem>? = null
    @field:JsonProperty(ECO_KEY_CITY_NEED_CHECK)
    var cityNeedCheckResult: MutableList<CityItem>? = null
}
