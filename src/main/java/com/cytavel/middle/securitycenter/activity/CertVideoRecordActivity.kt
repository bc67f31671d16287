/*
 * Drives a one-screen flow for recording a short vehicle-certification video with the camera, then
 * reviewing it, then opening the upload page. A single `currentStatus` value moves between idle,
 * preview, recording and playing. Permission callbacks, surface callbacks, recorder callbacks and
 * button clicks all read it before they act. `stopByStatus` tears down whatever the current state
 * owns, and callers then set the next state themselves. `onPause`/`onResume` use `resumeRequired`
 * to rebuild preview or playback once the surfaces and camera have been released and reacquired.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.core.content.ContextCompat

import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.component.cache.HelloCache
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.camera.SCCameraConfig
import com.cytavel.middle.securitycenter.camera.SCCameraManager
import com.cytavel.middle.securitycenter.entity.CarCertEntity
import com.cytavel.middle.securitycenter.entity.CertFinishEvent
import com.cytavel.middle.securitycenter.entity.VideoConfig
import com.cytavel.middle.securitycenter.helper.CarCerRequestHelper
import com.cytavel.middle.securitycenter.util.buildConfirmDialog
import com.cytavel.middle.securitycenter.util.hasVideoRecordPermission
import com.cytavel.middle.securitycenter.util.showConfirmDialog
import com.cytavel.middle.securitycenter.video.SCMediaPlayer
import com.cytavel.middle.securitycenter.video.SCVideoRecorder
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.support.kotlin.extensions.visible
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

import java.io.File

import kotlinx.android.synthetic.main.activity_sc_cert_video_record.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**车辆认证视频录制Activity
 */
class CertVideoRecordActivity : BaseActivity() {

  /**
   * The screen states. `currentStatus` holds one of them, and `stopByStatus` and `onResume` branch
   * on them. `DEFAULT_RECORD_SECONDS` is used when the config gives no positive recording time.
   */
  companion object {

    const val STATUS_IDLE = 0

    const val STATUS_PREVIEW = 1

    const val STATUS_RECORDING = 2

    const val STATUS_PLAYING = 3

    const val DEFAULT_RECORD_SECONDS = 5

    const val DEFAULT_EXTRA_KEY = "carCert"
  }

  /**
   * Passed straight to `SCVideoRecorder.startRecording`. It stays 0 when the config has no Android
   * video rate.
   */
  private var videoBitRate = 0

  private var confirmDialog: Dialog? = null

  /**
   * Set and cleared by the camera TextureView callbacks. While it is null, preview and recording
   * cannot start.
   */
  private var cameraSurface: SurfaceTexture? = null

  /**
   * Set by the playback TextureView callback. While it is null, `showPlaybackLayout` switches the
   * layout but starts no player.
   */
  private var playSurface: SurfaceTexture? = null

  /**
   * Set in `onPause` when the screen was not idle. `onResume` reads it and then clears it. While
   * set, `onRecordFinished` discards a recording that was cut off by the pause.
   */
  private var resumeRequired: Boolean = false

  /**
   * Set by `onCertFinish` and cleared in `onPause`. Otherwise it is only logged.
   */
  private var certAgain = false

  private var currentStatus = STATUS_IDLE

  private var videoFilePath: String? = null

  private var carCertInfo: CarCertEntity? = null

  private var plateNum: String? = null

  private var videoConfig: VideoConfig? = null

  /**
   * Created while the activity is constructed, so it posts the countdown to the main thread's
   * looper.
   */
  private val uiHandler = Handler()

  /**
   * `recordSeconds` is the configured length. `countdownRemaining` is the live counter that
   * `recordTask` decrements.
   */
  private var recordSeconds = DEFAULT_RECORD_SECONDS
  private var countdownRemaining = DEFAULT_RECORD_SECONDS

  private var cameraNotice = ""
  private var previewNotice = ""

  /**
   * Starts from the intent's text config. `updateTipAndTitle` may replace it with the bracketed
   * segment of `shootTitle`.
   */
  private var directionText = ""

  /**
   * Kept across calls, so a highlight parsed from `shootSubTitle` is still applied on later
   * updates.
   */
  private var subtitleHighlight = ""

  private var subtitleSecondHighlight = ""

  /**
   * Ticks once per second. With `recordSeconds` = 5 it shows 5, 4, 3, 2, 1, 0 at 0–5 s. At 6 s the
   * counter is -1, so recording stops. If the count view is gone, it simply stops rescheduling.
   */
  private val recordTask = object : Runnable {
    override fun run() {
      if (countdownRemaining < 0) {
        stopByStatus()
      } else if (cert_recording_count_txt != null) {
        val countText = countdownRemaining.toString()
        cert_recording_count_txt.text = countText
        uiHandler.postDelayed(this, 1000)
        countdownRemaining--
      }
    }
  }

  /**
   * Created on first use, so the player exists only once playback or a surface callback touches
   * it.
   */
  private val mediaPlayer: SCMediaPlayer by lazy {
    SCMediaPlayer(this)
  }

  /**
   * Builds the tip and title text, using `<` and `>` markers in the config strings to pick the
   * parts to colour. For example, `shootSubTitle` "Show <plate> and <lamps>" becomes "Show plate
   * and lamps", with "plate" and "lamps" highlighted.
   */
  private fun updateTipAndTitle(isRecording: Boolean) {
    val notice = if (isRecording) {
      cameraNotice
    } else {
      previewNotice
    }
    var spannable = SpannableString(notice)
    videoConfig?.shootSubTitle?.let {
      val startIndex = it.indexOf("<")
      val endIndex = it.indexOf(">")
      // Requires `<` to come before `>`. Otherwise the plain camera or preview notice is shown
      // unchanged.
      if (startIndex in 0 until endIndex) {
        spannable = SpannableString(it.replace("<", "").replace(">", ""))
        val highlightStartIndex = startIndex + 1
        subtitleHighlight = it.substring(highlightStartIndex, endIndex)
        val secondStartIndex = it.indexOf("<", highlightStartIndex)
        // The second pair is searched after the first pair, so only two highlights are supported.
        val secondEndIndex = it.indexOf(">", endIndex + 1)
        if (secondStartIndex in 0 until secondEndIndex) {
          subtitleSecondHighlight = it.substring(secondStartIndex + 1, secondEndIndex)
        }
      }
    }
    // Spans are placed by searching the final text for the highlight string, so only the first
    // occurrence is coloured.
    val highlightStart = spannable.indexOf(subtitleHighlight)
    if (highlightStart >= 0) {
      spannable.setSpan(getHighlightSpan(), highlightStart, highlightStart + subtitleHighlight.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    val secondHighlightStart = spannable.indexOf(subtitleSecondHighlight)
    if (secondHighlightStart >= 0) {
      spannable.setSpan(getHighlightSpan(), secondHighlightStart, secondHighlightStart + subtitleSecondHighlight.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    cert_tip_txt.text = spannable
    // Only the recording state gets the direction title. Playback always shows the fixed "done"
    // title.
    val title: CharSequence = if (isRecording) {
      var titleSpannable = SpannableString(getString(R.string.sc_cert_video_recorder_title_start)
          + directionText + getString(R.string.sc_cert_video_recorder_title_end))
      videoConfig?.shootTitle?.let {
        val startIndex = it.indexOf("<")
        val endIndex = it.indexOf(">")
        // When `shootTitle` has markers, its unbracketed text replaces the default title and its
        // bracketed part becomes `directionText`.
        if (startIndex >= 0 && endIndex >= 0) {
          titleSpannable = SpannableString(it.replace("<", "").replace(">", ""))
          directionText = it.substring(startIndex + 1, endIndex)
        }
      }
      if (!TextUtils.isEmpty(directionText)) {
        val start = titleSpannable.indexOf(directionText)
        if (start >= 0) {
          titleSpannable.setSpan(getHighlightSpan(), start, start + directionText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
      }
      titleSpannable
    } else {
      getString(R.string.sc_cert_video_recorder_done_title)
    }
    cert_title_txt.text = title
  }

  /**
   * Resets the counter before posting, so each recording counts down from the full length.
   */
  private fun startCountdown() {
    countdownRemaining = recordSeconds
    uiHandler.post(recordTask)
  }

  private fun stopCountdown() {
    uiHandler.removeCallbacks(recordTask)
  }

  /**
   * Falls back to the built-in subtitle string when the config has no camera content.
   */
  private fun showRecordingSubtitle() {
    cert_subtitle_txt.text = videoConfig?.camera_content
        ?: getString(R.string.sc_cert_video_recorder_subtitle)
    updateTipAndTitle(true)
  }

  private fun setupViewListeners() {
    cert_close_iv.setOnClickListener { showExitDialog() }
    // Preview starts from here when the surface appears after the permission was already granted.
    // Otherwise the permission flow starts it.
    cert_camera_textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
      override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

      }

      override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
      }

      override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        Logger.debug("onSurfaceTextureAvailable === $surface")
        cameraSurface = surface
        if (currentStatus == STATUS_IDLE && this@CertVideoRecordActivity.hasVideoRecordPermission()) {
          startCameraPreview()
        }
      }

      // Stops whatever was running and drops back to idle. Returning true lets the TextureView
      // release the texture.
      override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        Logger.debug("onSurfaceTextureDestroyed === $surface")
        cameraSurface = null
        stopByStatus()
        currentStatus = STATUS_IDLE
        return true
      }
    }
    cert_play_textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
      override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

      }

      override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
      }


      override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        Logger.debug("play onSurfaceTextureAvailable === $surface")
        playSurface = surface
        // Resumes playback that was requested before this surface existed. `showPlaybackLayout`
        // left the status at PLAYING without starting the player.
        if (currentStatus == STATUS_PLAYING && !mediaPlayer.isPlaying()) {
          showPlaybackLayout()
        }
        cert_play_textureView.calculateSurfaceHolderTransform(SCCameraConfig.videoResolution)
      }

      // Stops the player and hides the view, but leaves `currentStatus` unchanged. The next
      // surface callback can then restart playback.
      override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        Logger.debug("play onSurfaceTextureDestroyed === $surface")
        playSurface = null
        cert_play_textureView.gone()
        mediaPlayer.stop()
        return true
      }
    }
    // The button only acts in idle (ask for permissions) and preview (start recording). While
    // recording or playing, clicks are ignored.
    cert_action_iv.setOnClickListener {
      when (currentStatus) {
        STATUS_IDLE -> {
          this.requestRecordPermissions()
        }
        STATUS_PREVIEW -> {
          // The preview is stopped before recording starts. The status stays PREVIEW until the
          // recorder reports that it started.
          stopByStatus()
          this.startRecordingVideo()
        }
        else -> {

        }
      }
    }
    cert_flash_iv.setOnClickListener {
      SCCameraManager.toggleLight(!cert_flash_iv.isSelected)
    }
    // The flash icon changes only through this callback, so its selected state follows the camera
    // manager rather than the click.
    SCCameraManager.setOnToggleLightListener(object : SCCameraManager.OnToggleLightListener {
      override fun onToggleLight(enable: Boolean) {
        cert_flash_iv.setImageResource(if (!enable) R.drawable.sc_light_disable else R.drawable.sc_light_enable)
        cert_flash_iv.isSelected = enable
      }

    })
    // Recorder callbacks can arrive after the screen is closing, so both return early then.
    SCVideoRecorder.setRecordListener(object : SCVideoRecorder.RecordListener {
      override fun onRecordStarted() {
        if (isFinishing || isDestroyed) return
        currentStatus = STATUS_RECORDING
        startCountdown()
        cert_recording_count_txt.visible()
        cert_action_iv.gone()
      }

      override fun onRecordFinished(savedFile: File) {
        if (isFinishing || isDestroyed) return
        Logger.debug("Record onStop =${savedFile.absolutePath}")
        cert_recording_count_txt.gone()
        cert_action_iv.visible()
        cert_recording_count_txt.text = recordSeconds.toString()
        // A recording cut short by `onPause` is not kept. `onResume` then restarts preview instead
        // of showing this file.
        if (resumeRequired && currentStatus == STATUS_RECORDING) return
        videoFilePath = savedFile.absolutePath
        SCCameraManager.toggleLight(false)
        showPlaybackLayout()
      }
    })
    cert_record_done_confirm_txt.setOnClickListener {
      openLoadingPage()
    }
    cert_record_done_again_txt.setOnClickListener {
      restartCapture()
    }
  }

  /**
   * Without permission, the user is sent to the system settings, and capture restarts only if the
   * permission is held on return.
   */
  private fun restartCapture() {
    if (!hasVideoRecordPermission()) {
      showConfirmDialog(
          getString(R.string.sc_cert_video_permission_title),
          getString(R.string.sc_cert_video_permission_subtitle),
          getString(R.string.sc_record_audio_permission_negative),
          getString(R.string.sc_record_audio_permission_positive),
          true,
          null,
          View.OnClickListener {
            AndPermission.with(this).runtime().setting()
                .onComeback {
                  restartAfterPermission()
                }
                .start()
          })
      return
    }
    stopByStatus()
    // This must run before `videoFilePath` is cleared, because `deleteCachedVideo` needs the path
    // to find the file.
    deleteCachedVideo()
    videoFilePath = null
    currentStatus = STATUS_IDLE
    startCameraPreview()
  }

  /**
   * Switches the UI and status to preview even when no camera surface exists yet. The surface
   * callback then finds the status non-idle and does not start preview again.
   */
  private fun startCameraPreview() {
    cameraSurface?.let {
      SCCameraManager.startPreview(it, cert_camera_textureView.width, cert_camera_textureView.height)
    }
    cert_subtitle_layer.visible()
    cert_flash_iv.visible()
    cert_record_layer.visible()
    cert_record_done_layer.gone()
    updateTipAndTitle(true)
    cert_mask.showPreview()
    currentStatus = STATUS_PREVIEW
    cert_camera_textureView.calculateSurfaceHolderTransform(SCCameraConfig.previewResolution)
  }

  /**
   * Does nothing unless both a camera and a camera surface exist. In that case the status stays
   * PREVIEW.
   */
  private fun startRecordingVideo() {
    SCCameraManager.getCamera()?.let {
      cameraSurface?.let { cameraSurface ->
        SCVideoRecorder.startRecording(it, Surface(cameraSurface), videoBitRate)
      }
    }
  }

  /**
   * Requires a recorded or cached file path. Without one, it returns before any layout or status
   * change.
   */
  private fun showPlaybackLayout() {
    val path = videoFilePath ?: return
    cert_play_textureView.visible()
    playSurface?.let {
      mediaPlayer.play(Surface(it), Uri.fromFile(File(path)))
    }
    currentStatus = STATUS_PLAYING
    cert_mask.showPlaying()
    cert_flash_iv.gone()
    cert_record_layer.gone()
    updateTipAndTitle(false)
    cert_subtitle_layer.invisible()
    cert_record_done_layer.visible()
  }

  /**
   * Releases only what the current state owns. It does not change `currentStatus`, so each caller
   * sets the next state.
   */
  private fun stopByStatus() {
    when (currentStatus) {
      STATUS_PREVIEW -> {
        SCCameraManager.stopPreview()
      }
      STATUS_RECORDING -> {
        SCCameraManager.stopPreview()
        SCVideoRecorder.stopRecording()
        stopCountdown()
      }
      STATUS_PLAYING -> {
        mediaPlayer.stop()
        cert_play_textureView.gone()
      }
    }
  }

  /**
   * Restores the pre-recording layout without touching the camera or the status. It is used when
   * permissions are denied.
   */
  private fun resetToDefaultState() {
    cert_subtitle_layer.visible()
    cert_flash_iv.visible()
    cert_record_layer.visible()
    cert_record_done_layer.gone()
    updateTipAndTitle(true)
    cert_mask.showDefault()
  }

  /**
   * Same reset as `restartCapture`, but used from the settings-page return. It does nothing if
   * permission is still missing.
   */
  private fun restartAfterPermission() {
    if (hasVideoRecordPermission()) {
      stopByStatus()
      deleteCachedVideo()
      videoFilePath = null
      currentStatus = STATUS_IDLE
      startCameraPreview()
    }
  }

  private fun startPreviewIfPermitted() {
    if (hasVideoRecordPermission()) {
      true.also {
        startCameraPreview()
      }
    } else false
  }

  /**
   * Looks up a video path saved for this user and plate, keyed as `userId_md5(plateNum)` in the
   * risk-control cache space. It returns null without a user or plate, and an empty string when
   * nothing is cached.
   */
  private fun getCachedVideoPath(): String? {
    val accessor = DBAccessor.getInstance().getUserDBAccessor()
    val userId = accessor?.getUserId()
    return if (userId.isNullOrEmpty() || plateNum.isNullOrEmpty()) {
      null
    } else {
      val fileName = "${userId}_${MD5Utils.md5(plateNum)}"
      val cache = HelloCache.getString(fileName, HelloCacheDataSpace.HelloCacheDataSpaceRiskControl, "")
      cache
    }
  }

  /**
   * Clears the cache entry under the same key as `getCachedVideoPath` and deletes the file. It
   * skips everything unless user, plate and path are all non-empty.
   */
  private fun deleteCachedVideo() {
    val accessor = DBAccessor.getInstance().getUserDBAccessor()
    val userId = accessor?.getUserId()
    if (!userId.isNullOrEmpty()
        && !plateNum.isNullOrEmpty()
        && !videoFilePath.isNullOrEmpty()) {
      val fileName = "${userId}_${MD5Utils.md5(plateNum)}"
      HelloCache.putString(fileName, HelloCacheDataSpace.HelloCacheDataSpaceRiskControl, "")
      val file = File(videoFilePath)
      if (file.exists()) {
        file.delete()
      }
    }
  }

  /**
   * Asks for camera and microphone together. Both the granted and denied paths check that the
   * screen is still alive.
   */
  private fun requestRecordPermissions() {
    AndPermission.with(this).runtime().permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
        .rationale { context, permission, executor ->
          executePermissionRequest(context, permission, executor)
        }
        .onDenied { permissions ->
          showPermissionRationale(permissions)
        }
        .onGranted { permissions ->
          onRecordPermissionGranted(permissions)
        }
        .start()
  }

  /**
   * Continues the request at once, without showing any rationale to the user.
   */
  private fun executePermissionRequest(context: Context, permissions: List<String>, executor: RequestExecutor) {
    executor.execute()
  }

  /**
   * Resets the layout and offers a jump to the system settings. On return, preview starts if
   * permission is now held.
   */
  private fun showPermissionRationale(permissions: List<String>) {
    if (isDestroyed || isFinishing) return
    resetToDefaultState()
    showConfirmDialog(
        getString(R.string.sc_cert_video_permission_title),
        getString(R.string.sc_cert_video_permission_subtitle),
        getString(R.string.sc_record_audio_permission_negative),
        getString(R.string.sc_record_audio_permission_positive),
        true,
        null,
        View.OnClickListener {
          AndPermission.with(this).runtime().setting()
              .onComeback {
                startPreviewIfPermitted()
              }
              .start()
        })
  }

  private fun onRecordPermissionGranted(permissions: List<String>) {
    if (isDestroyed || isFinishing) return
    startCameraPreview()
  }

  /**
   * Hands plate, file path and the polling timings to the loading page. Missing timings are sent
   * as 0.
   */
  private fun openLoadingPage() {
    val intent = Intent()
    intent.setClass(this, CertLoadingActivity::class.java)
    intent.putExtra("plateNum", plateNum)
    intent.putExtra("filePath", videoFilePath)
    intent.putExtra("waitTime", videoConfig?.result_uploadingtime ?: 0)
    intent.putExtra("intervalTime", videoConfig?.result_roundrobintime ?: 0)
    startActivity(intent)
  }

  /**
   * The dialog is built once and reused. Confirming reports an empty result and closes the screen.
   */
  private fun showExitDialog() {
    if (confirmDialog == null) {
      confirmDialog = buildConfirmDialog(
          getString(R.string.sc_cert_exit_dialog_title),
          getString(R.string.sc_cert_exit_dialog_msg),
          getString(R.string.sc_common_dialog_cancel),
          getString(R.string.sc_common_dialog_confirm),
          true,
          null,
          View.OnClickListener {
            CarCerRequestHelper.notifyResult("")
            finish()
          })
    }
    if (!confirmDialog!!.isShowing) {
      confirmDialog!!.show()
    }
  }

  /**
   * A new span is returned on each call, because one span object can cover only one range.
   */
  private fun getHighlightSpan() = ForegroundColorSpan(ContextCompat.getColor(this, R.color.sc_common_color_1989FA))

  fun onReservedHook() {
  }

  override fun getContentView(): Int {
    return R.layout.activity_sc_cert_video_record
  }

  override fun onBackPressed() {
    showExitDialog()
  }

  //收到认证结果，无需重录时结束页面
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCertFinish(event: CertFinishEvent) {
    // An `again` event keeps this screen open for re-recording. Any other event reports its finish
    // code and closes.
    Logger.debug("onCertFinish again= ${event.again}")
    certAgain = true
    if (!event.again) {
      CarCerRequestHelper.notifyResult(event.finishCode)
      finish()
    }
  }

  /**
   * Registers for events before reading the intent, so `onDestroy` can always unregister.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBus.getDefault().register(this)
    //设置状态栏颜色
    ImmersionBar.with(this)
        .statusBarColor(R.color.sc_common_color_000000)
        .fitsSystemWindows(true)
        .init()

    // Without a plate number the screen finishes, and no listeners or config are set up.
    intent.getParcelableExtra<CarCertEntity>(DEFAULT_EXTRA_KEY)
        .let {
          carCertInfo = it
          if (TextUtils.isEmpty(it?.plateNum)) {
            finish()
            return@let
          }
          plateNum = carCertInfo?.plateNum
          videoConfig = it?.videoConfig
          recordSeconds = videoConfig?.camera_recordingtime ?: DEFAULT_RECORD_SECONDS
          // A configured time of 0 or less falls back to the default. For example, 0 becomes 5
          // seconds.
          if (recordSeconds <= 0) {
            recordSeconds = DEFAULT_RECORD_SECONDS
          }
          videoBitRate = videoConfig?.camera_videorate_android ?: 0
          cameraNotice = videoConfig?.camera_notice ?: getString(R.string.sc_cert_video_recorder_tip)
          previewNotice = videoConfig?.preview_notice ?: getString(R.string.sc_cert_video_recorder_tip)
          directionText = it?.videoTextConfig?.directionText ?: ""

          // Texts are filled before listeners are attached, so the first surface callback already
          // sees the configured values.
          showRecordingSubtitle()
          setupViewListeners()
          // A previously saved video that still exists on disk skips recording and opens straight
          // into playback.
          val cachePath = getCachedVideoPath()
          if (!cachePath.isNullOrEmpty() && File(cachePath).exists()) {
            videoFilePath = cachePath
            showPlaybackLayout()
          }
        }
  }


  override fun onDestroy() {
    super.onDestroy()
    ImmersionBar.with(this).destroy()
    confirmDialog?.apply {
      if (isShowing)
        this.dismiss()
    }
    confirmDialog = null
    // Detaches this screen from the shared recorder and request helper, so their later callbacks
    // do not reach it.
    SCVideoRecorder.clearRecordListener()
    CarCerRequestHelper.release()
    EventBus.getDefault().unregister(this)
  }

  /**
   * The camera is released on every pause, so `onResume` must rebuild preview or playback from the
   * remembered status.
   */
  override fun onPause() {
    super.onPause()
    Logger.debug("onPause currentStatus= $currentStatus")
    if (currentStatus != STATUS_IDLE) {
      resumeRequired = true
    }
    stopByStatus()
    SCCameraManager.releaseCamera()
    certAgain = false;
  }

  override fun onResume() {
    super.onResume()
    Logger.debug("onResume currentStatus= $currentStatus" + "" + certAgain)
    if (resumeRequired) {
      when (currentStatus) {
        // An interrupted recording resumes as preview only. The user has to start recording again.
        STATUS_PREVIEW,
        STATUS_RECORDING -> {
          startCameraPreview()
        }
        STATUS_PLAYING -> {
          showPlaybackLayout()
        }
        else -> {

        }
      }
    }
    resumeRequired = false
  }
}
