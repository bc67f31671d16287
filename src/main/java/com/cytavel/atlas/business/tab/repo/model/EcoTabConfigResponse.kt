/*
 * Server reply that says whether the zero-carbon driver tab should be shown.
 */
package com.cytavel.atlas.business.tab.repo.model

class EcoTabConfigResponse {
    /**
     * 零碳是否展示
     */
    var ecoDriverTabSwitch: Boolean? = false
}
