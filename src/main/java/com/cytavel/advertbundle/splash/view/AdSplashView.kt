/*
 * Draws the splash advert as a FrameLayout holding an image view, a video view with a sound
 * switch, and a logo area. Images go through ImageLoaderUtils, GIFs through RxUtils set to play
 * once, and videos through the video view. Video completion, a video error, a GIF's end and any
 * failure to load a GIF all call listener.onFinish. Tapping the image starts the GIF and, once
 * duration is non-zero, schedules finishRunnable. pause and resume cancel that runnable and post
 * it again for the time left. The listener is read when each callback fires, so it must be set
 * before showing, and destroy clears it.
 */
package com.cytavel.advertbundle.splash.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.cytavel.advertbundle.utils.imageloader.ImageLoaderUtils
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.RxUtils
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.ad_view_splash.view.*
import java.io.File

class AdSplashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only when showGIF loads a drawable.
     */
    private var drawable: GifDrawable? = null
    private var loopCount = 0

    /**
     * Milliseconds between the last image tap and the last pause; resume subtracts it from
     * duration.
     */
    private var playProgress: Long = 0
    private var duration: Long = 0
    /**
     * Set on each tap of the image.
     */
    private var startPlayTime = 0L
    /**
     * A single instance, so removeCallbacks can find and cancel what postDelayed queued.
     */
    private val finishRunnable = Runnable { listener?.onFinish() }
    internal var listener: LoadSplashListener? = null
    /**
     * True means the video is muted; each press of the sound switch flips it and swaps the icon.
     */
    internal var slience = true

    init {
        LayoutInflater.from(context).inflate(R.layout.ad_view_splash, this)
        // A prepared video hides the image view; an error and completion both end the splash.
        adVideoView?.setVideoListener(object : FullScreenView.VideoListener {
            override fun onPrepared() {
                adImageView?.visibility = View.GONE
            }

            override fun onError() {
                listener?.onFinish()
            }

            override fun onCompletion() {
                listener?.onFinish()
            }
        })
        adImageView?.setOnClickListener {
            startPlayTime = System.currentTimeMillis()
            // A GIF keeps the duration in ms its play has set: 0 until it ends (its end closes the
            // splash), 8000 after.
            duration = drawable?.let { duration } ?: 0
            drawable?.start()
            // For example, with duration 8000 the splash finishes 8 s after the tap; while
            // duration is 0, nothing is scheduled.
            if (duration > 0) {
                adImageView?.handler?.postDelayed(finishRunnable, duration)
            }
        }
        // Tapping the video area resumes playback.
        videoLayout?.setOnClickListener {
            adVideoView?.onResumeVideo()
        }

        imgSoundSw.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (slience) {
                    imgSoundSw.setImageResource(R.drawable.ad_splash_icon_sound_open)
                    adVideoView.silentSwitchOff()
                } else {
                    imgSoundSw.setImageResource(R.drawable.ad_splash_icon_sound_close)
                    adVideoView.silentSwitchOn()
                }
                slience = !slience
            }
        })
    }

    fun destroy() {
        // With the listener cleared, a later GIF end, video completion or queued finishRunnable
        // calls nothing.
        listener = null
    }

    fun getCurrentPosition(): Int {
        return adVideoView.getCurrentPosition()
    }

    /**
     * Sets the logo area to the full screen width, with a height of the screen height minus 1.5 ×
     * width. For example, 1080×2340 gives 2340 − 1620 = 720 px. It is set before super.onMeasure
     * so that this pass uses it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var params: ViewGroup.LayoutParams = logoLayout.layoutParams
        val size: Point = DeviceUtil.getScreenSize(context)
        params.width = size.x
        params.height = (size.y - size.x * 3 / 2)
        logoLayout.layoutParams = params
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun pause() {
        adVideoView.onPauseVideo()
        drawable?.apply {
            if (isRunning) {
                stop()
            }
        }
        // For example, a tap at time t followed by a pause at t + 3000 gives 3000.
        playProgress = System.currentTimeMillis() - startPlayTime
        // Removes the scheduled finish from this handler.
        adImageView?.handler?.removeCallbacks(finishRunnable)
        ImageLoaderManager.pauseRequests(context)
    }

    /**
     * Posts the finish again for the time left: with duration 8000 and playProgress 3000, it runs
     * 5000 ms later.
     */
    fun resume() {
        drawable?.start()
        if (duration > 0 && playProgress > 0) {
            adImageView?.handler?.postDelayed(finishRunnable, duration - playProgress)
        }
        ImageLoaderManager.resumeRequests(context)
    }

    fun setLoadSplashListener(loadSplashListener: LoadSplashListener) {
        listener = loadSplashListener
    }

    /**
     * Loads the GIF off the main thread and handles the result on it; a null result, an error in
     * the stream or a thrown exception all end the splash.
     */
    @SuppressLint("CheckResult")
    fun showGIF(file: File) {
        try {
            val strategy = ImageStrategy.Builder()
                    .load(file.toString())
            RxUtils.loadGif(strategy, context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        if (null != it) {
                            drawable = it
                            // A loop count of 1 plays the GIF once, so onAnimationEnd is reached.
                            loopCount = 1
                            drawable?.setLoopCount(loopCount)
                            adImageView?.setImageDrawable(drawable)
                            drawable?.startFromFirstFrame()
                            adImageView.animate()
                            drawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                                // The first end finishes the splash, and duration 8000 then makes
                                // later taps schedule a finish after 8 s.
                                override fun onAnimationEnd(drawable: Drawable?) {
                                    listener?.onFinish()
                                    duration = 8000
                                }
                            })
                        } else {
                            listener?.onFinish()
                        }
                    }, Consumer { listener?.onFinish() })
        } catch (e: Exception) {
            listener?.onFinish()
        }
    }

    /**
     * No end callback is attached here, unlike GIF and video.
     */
    fun showImage(file: File) {
        ImageLoaderUtils.loadFile(context, file, adImageView)
    }

    fun showVideo(file: File) {
        // Shows the video container before giving the file URI to the video view.
        videoLayout.visibility = View.VISIBLE
        adVideoView.initVideo(Uri.fromFile(file))
    }

    fun startWithCurrentPosition(currentPosition: Int) {
        // Passes the position saved by the presenter to playVideoStart.
        adVideoView.playVideoStart(currentPosition)
    }

    fun stop() {
        adVideoView.onStopVideo()
    }
}
