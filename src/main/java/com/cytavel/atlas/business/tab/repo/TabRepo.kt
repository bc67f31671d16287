/*
 * Fetches the eco tab configuration from the server. Each call builds a new EcoTabConfigRequest,
 * sends it through the MainTabService from AppNetClient, and executes it while suspended. The
 * optional callback is handed on to execute.
 */
package com.cytavel.atlas.business.tab.repo

import com.cytavel.atlas.business.tab.repo.model.EcoTabConfigRequest
import com.cytavel.atlas.business.tab.repo.model.EcoTabConfigResponse
import com.cytavel.atlas.net.AppNetClient
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.callback.ApiCallback
import com.cytavel.networking.http.core.execute

object TabRepo {


    suspend fun fetchEcoTabConfig(callback: ApiCallback? = null): HiResponse<EcoTabConfigResponse> {

        val request = EcoTabConfigRequest()
        // The request is created here, so its location and city fields are read at call time, not
        // when TabRepo is loaded.
        return AppNetClient.getMainTabService().postEcoTabConfig(request).execute(callback)
    }

}
