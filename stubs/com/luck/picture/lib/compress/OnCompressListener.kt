/* Stands in for PictureSelector's Luban listener (not served in the version used). */
package com.luck.picture.lib.compress

import com.luck.picture.lib.entity.LocalMedia

interface OnCompressListener {
    fun onStart()
    fun onSuccess(list: List<LocalMedia>?)
    fun onError(e: Throwable?)
}
