/* Stands in for PictureSelector's PictureConfig (PictureSelector, not served in the version used). */
package com.luck.picture.lib.config

object PictureConfig {
    const val CHOOSE_REQUEST = 188
    const val SINGLE = 1
    const val MULTIPLE = 2
    const val EXTRA_RESULT_SELECTION = "extra_result_media"
}
