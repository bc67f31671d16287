package com.cytavel.imageloader

import android.graphics.Bitmap
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ImageLoaderManagerTest {

    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun syncLoadersReturnTheImageOrNullOnError() {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "dot.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertNotNull(offMain { ImageLoaderManager.loadBitmap(ImageRequestStrategy.fromUrl(png.path), app) })
        assertNull(offMain { ImageLoaderManager.loadBitmap(ImageRequestStrategy.fromUrl("not an image url"), app) })
        // a PNG is not a GIF: the decode fails and the GIF loader answers null
        assertNull(offMain { ImageLoaderManager.loadGif(ImageRequestStrategy.fromUrl(png.path), app) })
    }
}
