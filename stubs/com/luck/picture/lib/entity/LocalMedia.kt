/* Stands in for PictureSelector's LocalMedia (com.github.LuckSiege PictureSelector, not served in the version used). */
package com.luck.picture.lib.entity

import java.io.Serializable

class LocalMedia : Serializable {
    var path: String = ""
    var compressPath: String = ""
    var isCompressed: Boolean = false
    var width: Int = 0
    var height: Int = 0
}
