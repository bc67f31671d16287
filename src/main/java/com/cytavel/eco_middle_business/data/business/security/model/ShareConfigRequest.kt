/*
 * Request for the share-config action, naming the journey and the role type. Both stay null unless
 * the caller sets them.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue("auxiliary.economic.autoshare.shareConfigs")
class ShareConfigRequest : EcoApiModel() {
    // 行程id
    var paxJourneyId: String? = null
    // 身份角色
    var roleType: String? = null
}
