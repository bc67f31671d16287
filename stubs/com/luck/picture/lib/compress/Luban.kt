/* Stands in for PictureSelector's Luban image compressor (not served in the version used): re-encodes
 * each image as JPEG (quality 60) into the target directory and reports the compressed paths. */
package com.luck.picture.lib.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {
    private var medias: List<LocalMedia> = emptyList()
    private var targetDir: String? = null
    private var listener: OnCompressListener? = null

    fun loadLocalMedia(list: List<LocalMedia>) = apply { medias = list }
    fun setTargetDir(dir: String?) = apply { targetDir = dir }
    fun setCompressListener(compressListener: OnCompressListener) = apply { listener = compressListener }

    /**
     * Compresses on the calling thread before returning, while Luban works in the background.
     */
    fun launch() {
        listener?.onStart()
        try {
            medias.forEach { media ->
                val bitmap = BitmapFactory.decodeFile(media.path) ?: throw IllegalArgumentException("not an image: ${media.path}")
                val out = File(targetDir ?: context.cacheDir.path, "luban_" + System.nanoTime() + ".jpg")
                // Writes the image at full size, while Luban also scales large images down.
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
                media.compressPath = out.path
                media.isCompressed = true
            }
            listener?.onSuccess(medias)
        } catch (e: Exception) {
            listener?.onError(e)
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
