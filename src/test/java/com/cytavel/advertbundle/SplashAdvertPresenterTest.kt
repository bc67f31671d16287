/*
 * Binds several AdInfo values through fresh SplashAdvertPresenterImpl instances to one recording
 * View, then checks the whole call sequence. With mediaType 0, a file under the DCIM dir named
 * after the last path segment of contentId shows as an image followed by the skip button. A second
 * bind past dailyShowTime 1, a missing file, and a null ad each lead straight to finishSelf.
 */
package com.cytavel.advertbundle

import android.os.Environment
import com.cytavel.advertbundle.splash.model.entity.AdInfo
import com.cytavel.advertbundle.splash.presenter.SplashAdvertPresenter
import com.cytavel.advertbundle.splash.presenter.SplashAdvertPresenterImpl
import com.cytavel.publicbundle.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The older splash ad: a downloaded file shows while its daily limit allows, else the splash closes. */
@RunWith(RobolectricTestRunner::class)
class SplashAdvertPresenterTest {
    /**
     * Only the calls the test checks are recorded, in order; the other View methods do nothing.
     */
    private val calls = mutableListOf<String>()
    private val view = object : SplashAdvertPresenter.View {
        override fun setText(text: String) {}
        override fun showImage(file: File) { calls += "image ${file.name}" }
        override fun showVideo(file: File) { calls += "video" }
        override fun showGIF(file: File) { calls += "gif" }
        override fun showSkip() { calls += "skip" }
        override fun finishSelf() { calls += "finish" }
        override fun onPause() {}
        override fun onResume() {}
        override fun onStop() {}
        override fun getCurrentPosition() = 0
        override fun startWithCurrentPosition(position: Int) {}
        override fun showError(errorMessage: String?) {}
    }

    @Test
    fun anAdFileShowsOnceADayThenTheSplashCloses() {
        val app = RuntimeEnvironment.getApplication()
        // The file name matches the last segment of the contentId below.
        File(FileUtils.getDirPath(app, Environment.DIRECTORY_DCIM), "ad1.png").writeBytes(ByteArray(4))
        val info = AdInfo().apply { contentId = "https://cdn/x/ad1.png"; mediaType = 0; dailyShowTime = 1; showTime = 3 }
        SplashAdvertPresenterImpl(app, view).bindAd(info)
        // A new presenter still sees the first showing, so the daily count outlives the instance
        // and this second bind finishes.
        SplashAdvertPresenterImpl(app, view).bindAd(info)
        SplashAdvertPresenterImpl(app, view).bindAd(AdInfo().apply { contentId = "missing.png"; mediaType = 0; dailyShowTime = 5 })
        SplashAdvertPresenterImpl(app, view).bindAd(null)
        assertEquals(listOf("image ad1.png", "skip", "finish", "finish", "finish"), calls)
    }
}
