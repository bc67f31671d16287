/*
 * Binds a top-level JSON array, turning each element into an EcoGreyMode.
 */
package com.cytavel.eco_middle_business.data.config.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class EcoGreyConfigResult : ArrayList<EcoGreyMode>() {
}
