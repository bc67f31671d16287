/*
 * Gives back the hitch passenger page info stored as JSON in EcoCommonSp.commonHitchSp, parsing it
 * on the IO dispatcher so callers on the main thread are not blocked.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco_middle_business.data.business.security.model.EcoPassengerPageInfo
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EcoHitchPaxInfo {

    suspend fun getHitchUserInfo() : EcoPassengerPageInfo = withContext(Dispatchers.IO) {
        return@withContext JsonUtils.fromJson(
            EcoCommonSp.commonHitchSp.getPassengerPageInfo(), EcoPassengerPageInfo::class.java
        )
    }

}
