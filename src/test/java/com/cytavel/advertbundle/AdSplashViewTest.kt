/*
 * Runs SplashAdvertPresenterImpl against a SplashAdvertPresenter.View whose media calls go to a
 * real AdSplashView, while text, skip and finish calls are recorded in calls. The ad helper writes
 * a small file into the app's DCIM directory, named like the last segment of contentId. bindAd
 * then shows it as a picture for mediaType 0 or a video for mediaType 1. Looper idling drives the
 * countdown, and invoking ShadowVideoView's captured listeners simulates preparation and
 * completion.
 */
package com.cytavel.advertbundle

import android.app.Activity
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.cytavel.advertbundle.splash.model.entity.AdInfo
import com.cytavel.advertbundle.splash.presenter.SplashAdvertPresenter
import com.cytavel.advertbundle.splash.presenter.SplashAdvertPresenterImpl
import com.cytavel.advertbundle.splash.view.AdSplashView
import com.cytavel.advertbundle.splash.view.FullScreenView
import com.cytavel.advertbundle.splash.view.LoadSplashListener
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.io.File
import java.time.Duration
import java.util.Base64

/** The older splash's AdSplashView showing what SplashAdvertPresenterImpl binds, as the splash screen's view would. */
@RunWith(RobolectricTestRunner::class)
class AdSplashViewTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on the application context and never added to a window; the GIF test builds its own
     * view inside an activity instead.
     */
    private val splash = AdSplashView(app)
    private val calls = mutableListOf<String>()
    /**
     * Forwards media and playback calls to splash so its child views can be inspected, and turns
     * setText, showSkip and finishSelf into entries in calls; showError is ignored.
     */
    private val screen = object : SplashAdvertPresenter.View {
        override fun setText(text: String) { calls += text }
        override fun showImage(file: File) = splash.showImage(file)
        override fun showVideo(file: File) = splash.showVideo(file)
        override fun showGIF(file: File) = splash.showGIF(file)
        override fun showSkip() { calls += "skip" }
        override fun finishSelf() { calls += "finish" }
        override fun onPause() = splash.pause()
        override fun onResume() = splash.resume()
        override fun onStop() = splash.stop()
        override fun getCurrentPosition() = splash.getCurrentPosition()
        override fun startWithCurrentPosition(position: Int) = splash.startWithCurrentPosition(position)
        override fun showError(errorMessage: String?) {}
    }

    private fun ad(name: String, mediaType: Int): AdInfo {
        File(FileUtils.getDirPath(app, Environment.DIRECTORY_DCIM), name).writeBytes(ByteArray(4))
        // showTime 2 yields the two countdown texts the picture test expects.
        return AdInfo().apply { contentId = "https://cdn/x/$name"; this.mediaType = mediaType; dailyShowTime = 1; showTime = 2 }
    }

    @Test
    fun aPictureCountsDownOnTheSkipButtonThenTheSplashCloses() {
        SplashAdvertPresenterImpl(app, screen).bindAd(ad("p1.png", 0))
        // Advancing the paused looper by three seconds runs every countdown tick; each text reads
        // 跳过 (skip) followed by the seconds left, and the finish comes last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("skip", "跳过 2", "跳过 1", "finish"), calls)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.adImageView).visibility)
    }

    @Test
    fun aVideoReplacesThePictureWhenReadyAndEndsTheSplash() {
        var ended = false
        splash.setLoadSplashListener(object : LoadSplashListener { override fun onFinish() { ended = true } })
        SplashAdvertPresenterImpl(app, screen).bindAd(ad("v1.mp4", 1))
        val video = shadowOf(splash.findViewById<FullScreenView>(R.id.adVideoView))
        // The video path hands the file written by ad to the VideoView, so its URI ends with that
        // file name.
        assertTrue(video.videoURIString.endsWith("v1.mp4"))
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.videoLayout).visibility)
        // Prepared hides the cover picture; completion ends the splash through LoadSplashListener.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(View.GONE, splash.findViewById<View>(R.id.adImageView).visibility)
        video.onCompletionListener.onCompletion(MediaPlayer())
        assertTrue(ended)
    }

    @Test
    fun aVideoPausedWithTheScreenPlaysOnFromWhereItStoppedOnResume() {
        val presenter = SplashAdvertPresenterImpl(app, screen)
        presenter.bindAd(ad("v2.mp4", 1))
        val player = splash.findViewById<FullScreenView>(R.id.adVideoView)
        shadowOf(player).onPreparedListener.onPrepared(MediaPlayer())
        // seekTo sets the player's position; pause followed by resume must restart playback from
        // 1500 rather than from zero.
        player.seekTo(1500)
        presenter.onPause()
        presenter.onResume()
        assertEquals(ShadowVideoView.START, shadowOf(player).currentVideoState)
        assertEquals(1500, player.currentPosition)
    }

    @Test
    fun aTapOnAPlayingGifLeavesTheSplashOpen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Attached as the activity's content view; the wait ends as soon as the GIF's drawable is
        // set or the splash has ended.
        val gifView = AdSplashView(activity).also { activity.setContentView(it) }
        var ended = false
        gifView.setLoadSplashListener(object : LoadSplashListener { override fun onFinish() { ended = true } })
        val gif = File(app.cacheDir, "dot.gif").apply { writeBytes(Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7")) }
        gifView.showGIF(gif)
        val image = gifView.findViewById<ImageView>(R.id.adImageView)
        waitUntil { image.drawable != null || ended }
        // A tap while the GIF plays must neither clear the picture nor call onFinish within the
        // next 100 ms of looper time.
        image.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(image.drawable != null)
        assertFalse(ended)
    }
}
