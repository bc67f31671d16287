package com.cytavel.bundlelibrary.imgupload.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** An image upload: the local [path], its [type] and the image as Base64 ([file]). */
@ActionValue("user.account.upload")
class FileUploadRequest(var path: String?, var type: Int, var file: String?) : BaseApiModel()
