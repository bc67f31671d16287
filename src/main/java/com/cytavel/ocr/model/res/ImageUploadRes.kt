package com.cytavel.ocr.model.res

/** Reply of user.account.upload: where the uploaded image now lives. */
class ImageUploadRes {
    var url: String? = null
}
