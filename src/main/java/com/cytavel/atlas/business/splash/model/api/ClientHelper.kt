/*
 * Converts a raw init-client JSON string into an InitClientDataNew. It takes the "data" object,
 * reads clientInfoNew and versionInfo with GsonUtils and reads showLiveCircle directly.
 */
package com.cytavel.atlas.business.splash.model.api

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.atlas.business.splash.model.entity.InitClientDataNew
import com.cytavel.atlas.business.splash.model.entity.InitClientResultNew
import com.cytavel.bundlelibrary.model.Model
import com.cytavel.publicbundle.logger.Logger

import org.json.JSONException
import org.json.JSONObject

object ClientHelper {
    const val INIT_CACHE = "InitClientDataNew"

    fun parser(jsonData: String?): InitClientDataNew? {
        try {
            Logger.log("AppLifecycleCallback", "startParser:" + jsonData)
            // A null input, or a response without a "data" object, returns null before any field
            // is parsed.
            val item = JSONObject(jsonData ?: return null).optJSONObject("data") ?: return null
            val initClientNew = InitClientDataNew()
            initClientNew.clientInfoNew = GsonUtils.fromJson(item.optString("clientInfoNew"), InitClientResultNew::class.java)
            initClientNew.versionInfo = GsonUtils.fromJson(item.optString("versionInfo"), Model::class.java)
            // When the key is absent, showLiveCircle defaults to true.
            initClientNew.showLiveCircle = item.optBoolean("showLiveCircle", true)
            return initClientNew
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.log("AppLifecycleCallback", "endParser")
        return null
    }
}
