package com.cytavel.bundlelibrary.imgupload.model.entity

/** Where an uploaded image now lives. */
class FileUploadResult {
    var url: String? = null
}
