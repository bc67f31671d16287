package com.cytavel.userbundle.business.certificatephone

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Takes one ID card photo (side [EXTRA_CARD_TYPE]: 1 front, 2 back) with the device camera and returns its file
 * path to the caller (request code 17); a cancelled shot returns RESULT_CANCELED.
 */
class UserBackCameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bitmap = data?.extras?.get("data") as? Bitmap
        if (resultCode == RESULT_OK && bitmap != null) {
            val file = File(cacheDir, "id_card_${intent.getIntExtra(EXTRA_CARD_TYPE, 0)}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(EXTRA_IMAGE_PATH, file.absolutePath))
        }
        finish()
    }

    companion object {
        const val REQUEST_CODE = 17
        const val EXTRA_CARD_TYPE = "cardType"
        const val EXTRA_IMAGE_PATH = "imagePath"

        @JvmStatic
        fun start(activity: Activity, cardType: Int) {
            activity.startActivityForResult(
                Intent(activity, UserBackCameraActivity::class.java).putExtra(EXTRA_CARD_TYPE, cardType), REQUEST_CODE
            )
        }

        @JvmStatic
        fun getImagePath(data: Intent?): String? = data?.getStringExtra(EXTRA_IMAGE_PATH)
    }
}
