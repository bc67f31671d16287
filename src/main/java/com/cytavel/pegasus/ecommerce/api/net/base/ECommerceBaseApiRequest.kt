/*
 * Base request model that copies cityCode and adCode from LocationManager at construction, so an
 * existing request keeps them after the location changes.
 */
package com.cytavel.pegasus.ecommerce.api.net.base

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import java.io.Serializable

open class ECommerceBaseApiRequest : BaseApiModel(), Serializable {

    /**
     * 城市
     */
    var cityCode: String? = LocationManager.getInstance().cityCode

    /**
     * 区
     */
    var adCode: String? = LocationManager.getInstance().adCode


    /**
     * 平台
     * */
    var platform: Int = 1


}
