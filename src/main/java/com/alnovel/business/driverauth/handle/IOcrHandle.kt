package com.alnovel.business.driverauth.handle

import android.content.Context
import com.alnovel.business.driverauth.model.OcrPareParams
import com.alnovel.business.hybrid.model.OcrModelConfig

/** One document's OCR: its capture screens, its page config, and the recognition of its uploaded image. */
interface IOcrHandle {
    fun openCamera()
    fun openAlbum()
    fun handleKey(): String
    fun loadConfig(context: Context): OcrModelConfig?
    suspend fun parse(imgUrl: String, params: OcrPareParams)
    fun cancel()
    fun restart()
}
