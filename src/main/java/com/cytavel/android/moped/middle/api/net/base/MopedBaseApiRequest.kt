/*
 * Request model holding a business id, platform and the city and area codes LocationManager
 * reports when each instance is constructed.
 */
package com.cytavel.android.moped.middle.api.net.base

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel

import java.io.Serializable

open class MopedBaseApiRequest : BaseApiModel(),Serializable
{

    var businessId: Int? = 0

    var cityCode: String? = LocationManager.getInstance().cityCode

    var adCode: String? = LocationManager.getInstance().adCode

    var platform: Int = 1

}
