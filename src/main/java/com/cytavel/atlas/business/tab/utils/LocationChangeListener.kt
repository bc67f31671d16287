package com.cytavel.atlas.business.tab.utils

import com.amap.api.location.AMapLocation

/**
 * 定位回调
 */
interface LocationChangeListener {
    /**
     * 定位改变
     */
    fun onLocationChanged(amapLocation: AMapLocation, cityCodeChanged: Boolean)

    /**
     * 定位错误
     */
    fun onLocationError(errorCode: Int?, errorMessage: String?)
}
