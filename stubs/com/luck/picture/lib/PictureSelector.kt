/* Stands in for PictureSelector (the album picker, not served in the version used): starts the
 * picker screen and reads its result (a list of LocalMedia under EXTRA_RESULT_SELECTION). */
package com.luck.picture.lib

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import java.io.File
import android.content.Intent
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

class PictureSelector private constructor(private val activity: Activity) {

    fun openGallery(mimeType: Int) = Model(activity)

    /** Shows the media at [position] in the system viewer. */
    fun externalPicturePreview(position: Int, medias: List<LocalMedia>) {
        val media = medias.getOrNull(position) ?: return
        // Opens the file in a system viewer, while PictureSelector shows its own preview screen;
        // if no viewer exists, nothing happens.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(media.path)), media.pictureType.ifEmpty { "image/*" })
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    class Model(private val activity: Activity) {
        /**
         * This and the other options drop their argument and pass nothing to the screen, while
         * PictureSelector applies them to its gallery.
         */
        fun selectionMode(mode: Int) = this
        fun previewImage(enable: Boolean) = this
        fun compress(enable: Boolean) = this
        fun glideOverride(width: Int, height: Int) = this
        fun isGif(enable: Boolean) = this
        fun isCamera(enable: Boolean) = this
        fun enableCrop(enable: Boolean) = this
        fun showCropFrame(enable: Boolean) = this
        fun showCropGrid(enable: Boolean) = this
        fun previewEggs(enable: Boolean) = this
        fun minimumCompressSize(kb: Int) = this

        fun forActivityResult(requestCode: Int, cls: Class<out Activity>) {
            activity.startActivityForResult(Intent(activity, cls), requestCode)
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)

        @JvmStatic
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> =
            (data?.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION) as? List<LocalMedia>) ?: emptyList()
    }
}
