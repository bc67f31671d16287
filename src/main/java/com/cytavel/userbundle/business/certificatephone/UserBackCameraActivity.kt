package com.cytavel.userbundle.business.certificatephone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one ID card photo (side [EXTRA_CARD_TYPE]: 1 front, 2 back) with the device camera and returns its file
 * path to the caller (request code 17); a cancelled shot returns RESULT_CANCELED. The camera writes the full-size
 * photo into the cache folder through the app's FileProvider (authority: package name + ".provider").
 */
class UserBackCameraActivity : Activity() {

    private val photoFile by lazy { File(cacheDir, "id_card_${intent.getIntExtra(EXTRA_CARD_TYPE, 0)}.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            photoFile.delete()
            val output = FileProvider.getUriForFile(this, "$packageName.provider", photoFile)
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1)
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_IMAGE_PATH, photoFile.absolutePath))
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
