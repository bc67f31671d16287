package com.alnovel.business.repo.api

import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.ocr.model.res.ImageUploadRes
import com.cytavel.ocr.presenter.OcrBasePresenterImpl
import com.cytavel.ocr.repo.driver.DriverRepo
import com.cytavel.ocr.repo.user.UserRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The driver-auth document actions: the image upload (user.account.upload) and its recognition
 * (hitch.register.getOcrInfo, an AES-encrypted reply) with the OCR card type of each document.
 */
object AuthApi {

    /** Uploads the image at the path [file] (Base64, as the OCR client sends it; nothing if it does not read). */
    suspend fun uploadImage(file: String, bizType: Int): HiResponse<ImageUploadRes> =
        UserRepo.uploadImage(withContext(Dispatchers.IO) { Base64.encodeFile(file, OcrBasePresenterImpl.FAULTSIZE) } ?: "", bizType)

    suspend fun ocrCar(imageUrl: String, ocrType: Int, bizScene: String?, itemType: Int?, fromType: String?,
                       area: String?, vehicleType: Int?): HiResponse<String> = recognise(imageUrl, ocrType, bizScene)

    suspend fun ocrDrivingLicence(imageUrl: String, bizScene: String?, itemType: Int?, fromType: String?,
                                  area: String?, vehicleType: Int?): HiResponse<String> = recognise(imageUrl, 3, bizScene)

    suspend fun ocrVehicleLicence(imageUrl: String, ocrType: Int, bizScene: String?, itemType: Int?, fromType: String?,
                                  area: String?, vehicleType: Int?): HiResponse<String> = recognise(imageUrl, ocrType, bizScene)

    suspend fun getOcrResult(imageUrl: String, bizScene: String?, ocrType: Int?, fromType: String?, area: String?,
                             vehicleType: Int?): HiResponse<String> = recognise(imageUrl, 5, bizScene)

    private suspend fun recognise(url: String, cardType: Int, bizScene: String?): HiResponse<String> =
        if (bizScene == null) DriverRepo.pareOCRDriverLicense(url, cardType)
        else DriverRepo.pareOCRDriverLicense(url, cardType, bizScene)
}
