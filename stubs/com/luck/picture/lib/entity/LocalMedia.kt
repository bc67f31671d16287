/* Stands in for PictureSelector's LocalMedia (com.github.LuckSiege PictureSelector, not served in the version used). */
package com.luck.picture.lib.entity

import java.io.Serializable

class LocalMedia() : Serializable {
    constructor(path: String?, duration: Long, mimeType: Int, pictureType: String?) : this() {
        this.path = path ?: ""
        this.duration = duration
        this.mimeType = mimeType
        this.pictureType = pictureType ?: ""
    }

    var path: String = ""
    var duration: Long = 0
    var mimeType: Int = 0
    var pictureType: String = ""
    var compressPath: String = ""
    var isCompressed: Boolean = false
    var width: Int = 0
    var height: Int = 0
}
