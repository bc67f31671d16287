package com.alnovel.business.repo.api

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.ocr.model.res.ImageUploadRes
import com.cytavel.ocr.repo.driver.DriverRepo
import com.cytavel.ocr.repo.user.UserRepo

/**
 * The driver-auth document actions: the image upload (user.account.upload) and its recognition
 * (hitch.register.getOcrInfo, an AES-encrypted reply) with the OCR card type of each document.
 */
object AuthApi {

    suspend fun uploadImage(file: String, bizType: Int): HiResponse<ImageUploadRes> = UserRepo.uploadImage(file, bizType)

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
