/*
 * Picks the OCR presenter by type: 4 and 5 get dedicated implementations, and any other value,
 * including null, gets OcrPresenterImpl.
 */
package com.cytavel.ocr.presenter

import android.content.Context

object OcrBuildFactory {
    fun buildPresenter(context: Context, view: OcrPresenter.View, type: Int?): OcrPresenter {
        return when (type) {
            4 -> OcrVehiclePresenterImpl(context, view)
            5 -> OcrCarPresenterImpl(context, view)
            else -> OcrPresenterImpl(context, view)
        }
    }
}
