/* Stands in for PictureSelector's gallery screen (PictureSelector, not served in the version used):
 * it picks nothing and ends with no result; a test may answer in its place. */
package com.luck.picture.lib

import android.app.Activity
import android.os.Bundle

class PictureSelectorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
