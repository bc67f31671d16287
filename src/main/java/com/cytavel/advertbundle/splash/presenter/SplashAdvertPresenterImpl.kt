/*
 * Shows one splash advert and closes the splash when it is missing, over its daily limit, finished
 * or clicked. bindAd copies the AdInfo fields into this presenter and passes contentId, as a path,
 * to showAdFile. showAdFile looks for a file of that name in the DCIM folder and checks the daily
 * limit, then asks the view to show a video, image or GIF according to mediaType. It then tracks
 * the page view and records the show. Only images start the one-second countdown here, which
 * updates the skip text and closes when it runs out. The lifecycle callbacks are forwarded to the
 * view, and a video's position is saved on pause so it can be restored on resume.
 */
package com.cytavel.advertbundle.splash.presenter

import android.content.Context
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.splash.model.entity.AdInfo
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdvertH5Helper
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.publicbundle.utils.TipUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import kotlin.math.roundToInt

class SplashAdvertPresenterImpl(context: Context, val view: SplashAdvertPresenter.View) : AbstractPresenter(context, view), SplashAdvertPresenter {

    companion object {

        /**
         * Page name passed to both trackPageView and trackClick.
         */
        const val pageName = "开屏广告"
    }

    /**
     * Milliseconds per countdown tick; it also converts showTime from seconds and sets the delay
     * before closing after a click.
     */
    private val tickInterval: Long = 1000
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays -1 until bindAd runs; showAdFile treats 0 as image, 1 as video and 2 as GIF.
     */
    private var mediaType: Int = -1//广告的类型，视频或者图片

    /**
     * Written in onPause and replayed in onResume, for video only.
     */
    private var pausedPosition = 0// 暂停的视频位置
    private var clicked = false
    /**
     * Copied from AdInfo in bindAd; while it is false, onAdClicked does nothing.
     */
    private var canClick = false
    private var contentId: String? = null
    private var contentName: String? = null
    private var redirectUrl: String? = null

    /**
     * Returns the first ad whose window [startTime, endTime) contains the current time, which is
     * read again for each element; a null list, an empty list or no match gives null.
     */
    private fun findActiveAd(list: ArrayList<AdInfo>?): AdInfo? {
        if (list != null) {
            list.forEach {
                val now = System.currentTimeMillis()
                if (now >= it.startTime && now < it.endTime) {
                    return it
                }
            }
        }
        return null
    }

    private fun startCountdown(showTime: Int) {
        if (countDownTimer == null) {
            // The timer is built only when none exists, so a second call restarts the same one.
            // For example, showTime 5 gives 5000 ms with 1000 ms ticks.
            countDownTimer = object : CountDownTimer((showTime * tickInterval), tickInterval) {
                override fun onFinish() = close()
                override fun onTick(millisUntilFinished: Long) {
                    // Shows the remaining seconds rounded, so 4999 ms becomes 5, and the first
                    // tick shows the full showTime.
                    view.setText(String.format(getString(R.string.ad_skip_to_time), (millisUntilFinished / tickInterval.toFloat()).roundToInt()))
                }
            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
        // Clearing the field lets the next startCountdown build a new timer with a new length.
        countDownTimer = null
    }

    private fun showAdFile(imgPath: String, dailyShowTime: Int, showTime: Int) {
        val folder = FileUtils.getDirPath(context, Environment.DIRECTORY_DCIM)
        if (folder != null) {
            // Only the last name segment of imgPath is used, so the file must already sit directly
            // in the DCIM folder.
            val file = File(folder, FilenameUtils.getName(imgPath))
            // show count and last show time are kept per ad file to enforce the daily limit
            if (TipUtils.canShowToday(context, "last_freedeposit_ridecard_count" + imgPath, "last_freedeposit_ridecard_time" + imgPath, dailyShowTime) && file.exists()) {
                // Any other mediaType shows no media, yet the skip control, tracking and show
                // record below still run.
                when (mediaType) {
                    1 -> {
                        view.showVideo(file)
                    }
                    0 -> {
                        view.showImage(file)
                        // Only images start the countdown here; nothing in this class closes a
                        // video or GIF.
                        startCountdown(showTime)
                    }
                    2 -> {
                        view.showGIF(file)
                    }
                }
                view.showSkip()
                AdUbtUtils.trackPageView("营销", pageName, hashMapOf("flagType" to imgPath, "flagValue" to (contentName
                        ?: "")))
                // Recorded after showing, so the next canShowToday check counts this show.
                TipUtils.recordShow(context, "last_freedeposit_ridecard_count" + imgPath, "last_freedeposit_ridecard_time" + imgPath)
                return
            }
        }
        // Reached when the folder is null, the daily limit is used up or the file is missing.
        close()
    }

    override fun onAdClicked() {
        if (canClick) {
            clicked = true
            // Stops the timer first so its onFinish cannot close the splash while the web page is
            // opening.
            cancelCountdown()
            val builder = WebStarter.create(context).setUrl(AdvertH5Helper.appendAdSource(redirectUrl, "app_kp01")).setChannel("kpgg")
            Advert.jumpWeb(context, false, builder)
            AdUbtUtils.trackClick("营销", pageName, "kp01", hashMapOf("contentId" to (contentId
                    ?: ""), "contentName" to (contentName ?: ""), "resourceId" to "kp01", "resourceType" to "2"))
            // Closes one tickInterval (1000 ms) after the jump.
            Handler().postDelayed({ close() }, tickInterval)
        }
    }

    override fun close() {
        view.finishSelf()
        cancelCountdown()
    }

    override fun onDestroy() {
        cancelCountdown()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        view.onPause()
        // Only video keeps a position; images and GIFs are paused by the view alone.
        if (mediaType == 1) {
            pausedPosition = view.getCurrentPosition()
        }
    }

    override fun onResume() {
        super.onResume()
        view.onResume()
        if (mediaType == 1) {
            view.startWithCurrentPosition(pausedPosition)
        }
    }

    override fun onStop() {
        super.onStop()
        view.onStop()
    }

    /**
     * A null info or a null contentId closes at once. Otherwise contentId is both the file path
     * and part of the daily-limit keys.
     */
    override fun bindAd(info: AdInfo?) {
        if (info == null) {
            close()
            return
        }
        canClick = info.canClick
        mediaType = info.mediaType
        contentId = info.contentId
        contentName = info.contentName
        redirectUrl = info.redirectUrl
        if (contentId != null) {
            showAdFile(contentId!!, info.dailyShowTime, info.showTime)
        } else {
            close()
        }
    }
}
