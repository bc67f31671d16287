/*
 * Checks ImageLoaderManager's synchronous loaders and the Glide transformations that ImageStrategy
 * builds. The loaders run on a worker thread and must return the decoded image or null on failure.
 * The transformation tests take the combined Bitmap transformation from the request options and
 * apply it to an 8x4 bitmap. They then check its width, which shows whether a square crop took
 * effect.
 */
package com.cytavel.imageloader

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.cytavel.imageloader.constant.Config
import com.cytavel.imageloader.transform.CropSquareTransformation
import org.junit.Assert.assertEquals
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

    /**
     * Runs the block on a new single-thread executor and blocks for its result, so the loaders are
     * not called on the test's main thread.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun syncLoadersReturnTheImageOrNullOnError() {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "dot.png")
        // Writes a 4x4 PNG into the cache directory so that a local path can be loaded.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertNotNull(offMain { ImageLoaderManager.loadBitmap(ImageRequestStrategy.fromUrl(png.path), app) })
        // A string that is neither a path nor an image address fails to load, and the loader
        // returns null instead of throwing.
        assertNull(offMain { ImageLoaderManager.loadBitmap(ImageRequestStrategy.fromUrl("not an image url"), app) })
        // a PNG is not a GIF: the decode fails and the GIF loader answers null
        assertNull(offMain { ImageLoaderManager.loadGif(ImageRequestStrategy.fromUrl(png.path), app) })
    }

    @Test
    fun aBlurredSquareCropIsStillCroppedToASquare() {
        val app = RuntimeEnvironment.getApplication()
        // Combines a square crop with a blur radius of 1.
        val options = ImageStrategy.Builder().withScale(Config.SCALE.SQUARE_CROP).withBlurRadius(1).build("u").toRequestOptions()
        @Suppress("UNCHECKED_CAST")
        val transformation = options.transformations[Bitmap::class.java] as Transformation<Bitmap>
        val source = BitmapResource(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), Glide.get(app).bitmapPool)
        // An 8x4 source cut to a square becomes 4x4, so width 4 shows that the crop survived
        // alongside the blur.
        assertEquals(4, transformation.transform(app, source, 8, 4).get().width)
    }

    @Test
    fun anAddedTransformationRunsAfterTheCenterCrop() {
        val app = RuntimeEnvironment.getApplication()
        val strategy = ImageStrategy.Builder().withScale(Config.SCALE.CENTER_CROP).build("u")
        // Adds a square crop to a strategy that already center-crops.
        strategy.addTransformation(CropSquareTransformation())
        @Suppress("UNCHECKED_CAST")
        val transformation = strategy.toRequestOptions().transformations[Bitmap::class.java] as Transformation<Bitmap>
        val source = BitmapResource(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), Glide.get(app).bitmapPool)
        // Center crop to the 8x4 target leaves 8x4, and the added square crop then gives 4x4.
        // Width 4 shows that the added transformation ran after the center crop.
        assertEquals(4, transformation.transform(app, source, 8, 4).get().width)
    }
}
