/*
 * Builds an OCR request from an image URL and posts it through the HICTHREGISTERGW gateway's
 * DriverService, suspending until the HiResponse arrives. The three functions differ only in their
 * default ocrCardType (7, 3 or 5) and in which service method they call.
 */
package com.cytavel.ocr.repo.driver

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import com.cytavel.ocr.model.req.OcrGetRequest
import com.cytavel.ocr.repo.network.NetClient

object DriverRepo {

    suspend fun pareOCRCar(
        url: String,
        ocrCardType: Int = 7,
        bizScene: String = "HITCH_NORMAL"
    ): HiResponse<String> = with(NetClient.registerGwService()) {
        // Within with, this call resolves to the DriverService method that takes a request, not
        // back to this function.
        pareOCRCar(
            OcrGetRequest().apply {
                // The unqualified url is the function parameter, while this.url is the request's
                // property.
                this.url = url
                this.ocrCardType = ocrCardType
                this.bizScene = bizScene
            }
        ).awaitHiResponse()
    }

    suspend fun pareOCRDriverLicense(
        url: String,
        ocrCardType: Int = 3,
        bizScene: String = "HITCH_NORMAL"
    ): HiResponse<String> = with(NetClient.registerGwService()) {
        pareOCRDriverLicense(
            OcrGetRequest().apply {
                this.url = url
                this.ocrCardType = ocrCardType
                this.bizScene = bizScene
            }
        ).awaitHiResponse()
    }

    suspend fun pareOCRDrivingLicense(
        url: String,
        ocrCardType: Int = 5,
        bizScene: String = "HITCH_NORMAL"
    ): HiResponse<String> = with(NetClient.registerGwService()) {
        pareOCRDrivingLicense(
            OcrGetRequest().apply {
                this.url = url
                this.ocrCardType = ocrCardType
                this.bizScene = bizScene
            }
        ).awaitHiResponse()
    }
}
