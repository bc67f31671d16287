package com.cytavel.ocr.repo.user

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import com.cytavel.ocr.model.req.ImageUploadReq
import com.cytavel.ocr.model.res.ImageUploadRes
import com.cytavel.ocr.repo.network.NetClient

object UserRepo {

    /**
     * file is sent as file and the image type code as image. Suspends until the BIKE gateway
     * responds.
     */
    suspend fun uploadImage(file: String, image: Int): HiResponse<ImageUploadRes> {
        return NetClient.userService().imageUpload(
            ImageUploadReq(
                image = image,
                file = file
            )
        ).awaitHiResponse()
    }

}
