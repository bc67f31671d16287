/*
 * Video ad template view that inflates a layout holding a video view and a sound button, plays a
 * local file derived from the template's video URL, and reports playback events to an optional
 * VideoListener. bindingData resolves the file path, reports success or failure to the base
 * template, then starts playback. The prepared callback keeps the MediaPlayer and forces mute. It
 * waits for the first rendered frame before stretching the video and showing the sound button.
 * Mute state is shared between slience and the stored player.
 */
package com.cytavel.ads.template

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.base.view.RatioVideoView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.FileUtils
import com.cytavel.majia.R
import kotlinx.android.synthetic.main.hb_ad_temp_video_view.view.*
import kotlin.math.absoluteValue

/**
 * 视频模板
 */
class HBAdVideoTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {
    /**
     * Assigned only in the prepared callback, so volume changes made before preparation do
     * nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var videoListener: VideoListener? = null
    /**
     * True means muted; the sound button flips it, and every prepare resets it to true.
     */
    private var slience = true
    override var templateType: TemplateType = TemplateType("temp_video")

    init {
        LayoutInflater.from(context).inflate(R.layout.hb_ad_temp_video_view, this)
        videoView.setOnPreparedListener {
            Log.d("ZXH", "视频准备完毕")
            mediaPlayer = it
            // Each prepare forces mute and resets the icon, so the button state matches the new
            // player even if the user had unmuted earlier.
            silentSwitchOff()
            slience = true
            imgSoundSw.setImageResource(R.drawable.hb_ad_splash_icon_sound_close)
            it.isLooping = false
            it.setOnInfoListener { _, what_start, _ ->
                if (what_start == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("ZXH", "视频渲染完毕")
                    // Layout is swapped to fill the parent only once the first frame renders, and
                    // onPrepared fires then rather than at preparation.
                    videoView.layoutParams =
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        ).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    videoListener?.onPrepared()
                    imgSoundSw.visibility = View.VISIBLE
                    // True marks the info event as handled; other info codes return false.
                    true
                } else {
                    false
                }
            }
        }
        videoView.setOnErrorListener { mp, what, extra ->
            videoListener?.onError("what=$what,extra=$extra")
            // Returns true to mark the error as handled after notifying the listener.
            return@setOnErrorListener true
        }
        videoView.setOnCompletionListener {
            videoListener?.onCompletion()
        }
        imgSoundSw.setOnClickListener {
            // Icon and volume are changed first from the old state, and the flag is flipped
            // afterwards.
            if (slience) {
                imgSoundSw.setImageResource(R.drawable.hb_ad_splash_icon_sound_open)
                silentSwitchOn()
            } else {
                imgSoundSw.setImageResource(R.drawable.hb_ad_splash_icon_sound_close)
                silentSwitchOff()
            }
            slience = !slience
        }
    }

    private fun silentSwitchOff() {
        mediaPlayer?.setVolume(0f, 0f)
    }

    private fun silentSwitchOn() {
        mediaPlayer?.setVolume(1f, 1f)
    }

    interface VideoListener {
        /**
         * 视频准备完
         */
        fun onPrepared()

        /**
         * 播发完成
         */
        fun onCompletion()

        /**
         * 接收到错误消息
         */
        fun onError(errorMsg: String)
    }

    fun setVideoListener(videoListener: VideoListener?) {
        this.videoListener = videoListener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val videoUri = templateBean?.video?.videoUrl ?: ""
        // The elvis above already maps a null bean, video or URL to an empty string, so this
        // catches all of those as well as an empty URL.
        if (videoUri.isNullOrEmpty()) {
            videoListener?.onError("Uri can not be null")
            onTemplateLoadFailed("Uri can not be null")
            return
        } else {
            // The file name is the absolute URL hash, e.g. hashCode -123 gives name "123".
            val cachePath = FileUtils.getAbsoluteFileName("${(videoUri.hashCode()).absoluteValue}")
            if (cachePath.isNullOrEmpty()) {
                videoListener?.onError("Cache is null")
                onTemplateLoadFailed("Cache is null")
                return
            } else {
                // Success is reported before playback begins, so later playback errors reach only
                // videoListener.
                onTemplateLoadSuccess()
                videoView.initUri(Uri.parse(cachePath))
                start()
            }
        }
    }

    private var listener: ITemplate.InsertClickListener? = null

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    fun start() {
        videoView.start()
    }

    override fun getView(): View {
        return this
    }

    fun pause() {
        videoView.pause()
    }

    /**
     * Teardown goes through the video view; the stored mediaPlayer reference is left as is.
     */
    fun destroy() {
        videoView.destroy()
    }
}
