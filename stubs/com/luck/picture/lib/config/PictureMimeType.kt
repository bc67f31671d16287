/* Stands in for PictureSelector's PictureMimeType (PictureSelector, not served in the version used). */
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic
    fun ofImage() = 1
}
