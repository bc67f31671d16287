package com.cytavel.userbundle.business.certificatephone.datasource

import com.cytavel.bundlelibrary.imgupload.model.FileUploadService
import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadRequest
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.certificatephone.utils.ImageUtils
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** What the server read from both sides of a card: [name] and [idCard], with the uploaded images' urls. */
class UserCertificatePhotoIdResult(
    var frontUrl: String? = null, var backUrl: String? = null,
    var name: String? = null, var idCard: String? = null
)

/** The two uploaded ID photos, to be checked ([check] true: read them and answer what they say) or kept. */
@ActionValue("user.account.certificatePhoto")
class CertificatePhotoRequest(
    var frontUrl: String?, var backUrl: String?, var bilingual: Boolean = false, var check: Boolean = false
) : BaseApiModel()

interface CertificatePhotoService {
    @POST
    fun submit(@Body request: CertificatePhotoRequest): Call<HiResponse<UserCertificatePhotoIdResult>>
}

/** Uploads the photo at [path]; its url, or null when the upload failed. */
suspend fun uploadIdPhoto(path: String): String? = withContext(Dispatchers.IO) {
    try {
        val response = UserNetClient.create(FileUploadService::class.java)
            .uploadFile(FileUploadRequest(path, 3, ImageUtils.toBase64(path))).blockingFirst()
        if (response.isSuccess) response.data?.url else null
    } catch (e: Exception) {
        null
    }
}
