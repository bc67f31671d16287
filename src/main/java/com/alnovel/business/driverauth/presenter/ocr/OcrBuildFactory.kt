/*
 * Builds a new handle on every call, chosen only by the action's upload type. The handle gets the
 * same context and model that were passed in.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.content.Context
import com.alnovel.business.driverauth.handle.IOcrHandle
import com.alnovel.business.driverauth.handle.OcrCarHandleImpl
import com.alnovel.business.driverauth.handle.OcrDrivingLicenceHandleImpl
import com.alnovel.business.driverauth.handle.OcrVehicleBackHandleImpl
import com.alnovel.business.driverauth.handle.OcrVehicleHandleImpl
import com.alnovel.business.driverauth.model.OcrActionModel

/** The handle of an action's document: 3 driving licence, 4 vehicle licence, 5 the car, 6 the licence's back. */
object OcrBuildFactory {
    /**
     * uploadType is a boxed Integer. A null value, or any number other than 3 to 6, yields no
     * handle, so callers must handle null.
     */
    fun createHandle(context: Context, model: OcrActionModel): IOcrHandle? = when (model.uploadType) {
        3 -> OcrDrivingLicenceHandleImpl(context, model)
        4 -> OcrVehicleHandleImpl(context, model)
        5 -> OcrCarHandleImpl(context, model)
        6 -> OcrVehicleBackHandleImpl(context, model)
        else -> null
    }
}
