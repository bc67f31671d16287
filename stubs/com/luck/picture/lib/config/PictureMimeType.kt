/* Stands in for PictureSelector's PictureMimeType (PictureSelector, not served in the version used). */
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic
    fun ofImage() = 1

    /** "image/<extension>" of the path ("image/jpeg" for .jpg or none). */
    @JvmStatic
    fun createImageType(path: String?): String {
        val ext = path?.substringAfterLast('.', "")?.lowercase().orEmpty()
        return if (ext.isEmpty() || ext == "jpg") "image/jpeg" else "image/$ext"
    }
}
