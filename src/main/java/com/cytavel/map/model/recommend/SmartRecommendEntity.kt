/*
 * Top-level response wrapper with a status and optional data; Jackson skips unknown JSON
 * properties while binding.
 */
package com.cytavel.map.model.recommend

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SmartRecommendEntity(
    var status: Int = 0,
    var data: SmartRecommendData? = null
)
