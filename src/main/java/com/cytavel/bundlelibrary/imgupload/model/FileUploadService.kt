/*
 * Retrofit service for image upload: uploadFile posts a FileUploadRequest as the body and emits
 * the HiResponse-wrapped FileUploadResult through an RxJava Observable.
 */
package com.cytavel.bundlelibrary.imgupload.model

import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadRequest
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Image upload to the gateway. */
interface FileUploadService {
    @POST
    fun uploadFile(@Body request: FileUploadRequest): Observable<HiResponse<FileUploadResult>>
}
