/*
 * Camera animation callback whose cancel and finish handlers both do nothing.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.AMap

class WaitingForOrderMapCallback : AMap.CancelableCallback {
    override fun onCancel() {
    }

    override fun onFinish() {

    }
}
