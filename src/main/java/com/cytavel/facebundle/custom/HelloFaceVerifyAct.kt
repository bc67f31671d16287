/*
 * Runs a face-verification screen that previews the front camera in a round view, records a short
 * video during an animated countdown and uploads it for a server decision. Camera work flows from
 * setupPreviewSurface through openCamera, stateCallback and createPreviewSession.
 * startVerifyCountDown switches the session to recording through startRecording, and when the
 * timer finishes it runs stopRecording, resetPreview and startRemoteVerify in that order. The
 * cameraLock semaphore is shared by opening and releasing, so releaseCamera waits for an open
 * still in progress. While the retain, failed or permission dialog is up, onPause and onResume
 * leave the camera alone, and the verification outcomes end in setResultAndFinish.
 */
package com.cytavel.facebundle.custom

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cytavel.facebundle.custom.dialog.HelmetVerifyFailedDialog
import com.cytavel.facebundle.custom.dialog.OnHelmetVerifyFailedDialogClickListener
import com.cytavel.facebundle.custom.dialog.OnRetainVerifyDialogClickListener
import com.cytavel.facebundle.custom.dialog.RetainVerifyDialog
import com.cytavel.facebundle.custom.event.CFaceEventU
import com.cytavel.facebundle.custom.help.AnimatedCountTimer
import com.cytavel.facebundle.custom.help.OnCountDownListener
import com.cytavel.facebundle.custom.widget.AutoFitTextureView
import com.cytavel.facebundle.custom.widget.RoundView
import com.cytavel.facebundle.model.HelloBioAuthExtInfo
import com.cytavel.facebundle.model.api.AuthProcessExtInfo
import com.cytavel.facebundle.model.api.AuthProcessRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.facebundle.util.EncryptU
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.security.widget.ShapeRelativeLayout
import java.io.File
import java.io.IOException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 刷脸获取视频
 */
class HelloFaceVerifyAct : BaseFaceAct(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Intent extra keys read by readIntentExtras; callers must put the values under these keys.
     */
    companion object {
        const val EXTRA_REQUEST_TRANSACTION_ID = "request_transactionId"
        const val EXTRA_RSA_PUBLIC_KEY = "rsa_public_key"
        const val EXTRA_FACE_VERIFY_TYPE = "face_verify_type"
        const val EXTRA_FACE_VERIFY_EXT = "face_verify_ext"
    }

    /**
     * [TextureView]出画区域
     */
    private lateinit var previewShadowRegion: ShapeRelativeLayout

    /**
     * Assigned in openCamera before the device opens; createPreviewSession and applyTransform read
     * it, so they must not run before a first successful openCamera.
     */
    private lateinit var previewSize: Size // 预览图像的尺寸

    /**
     * Shared between createPreviewSession, startRecording and updatePreview: whichever session was
     * built last replaces it, and updatePreview turns it into the repeating request.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder // 预览请求的生成器

    private var transactionId: String? = null

    private var rsaPublicKey: String? = null

    /**
     * Stays null only before readIntentExtras; afterwards it is the extra or
     * DEFAULT_FACE_VERIFY_TYPE, and startRemoteVerify compares it to choose between finishing and
     * showing the failed dialog.
     */
    private var faceVerifyType: Int? = null

    /**
     * May be null when the extra is missing or of another type; every reader uses safe calls and
     * falls back to defaults.
     */
    private var faceVerifyExt: HelloBioAuthExtInfo? = null

    private lateinit var topVerifyTips: TextView

    /**
     * Non-null only while a countdown is running; cancelCountDown clears it.
     */
    private var countDownTimer: AnimatedCountTimer? = null

    /**
     * A non-null value marks the dialog as active, which makes canResumeVerify false; each
     * listener callback sets it back to null.
     */
    private var failedDialog: HelmetVerifyFailedDialog? = null

    private var retainDialog: RetainVerifyDialog? = null

    /**
     * One permit: openCamera takes it and stateCallback or the openCamera error paths give it
     * back, so releaseCamera blocks until an open has finished.
     */
    private val cameraLock = Semaphore(1) // 相机开关锁

    /**
     * Jobs are launched in GlobalScope, which is not tied to the Activity, so onDestroy cancels
     * both explicitly.
     */
    private var countDownJob: Job? = null

    private var remoteVerifyJob: Job? = null

    /**
     * Required by the base class; nothing extra happens here when recording stops.
     */
    override fun onRecordingStopped() {
    }

    private fun hideStartFilm() {
        findViewById<View>(R.id.tv_start_film).visibility = View.GONE
    }

    private fun showStartFilm() {
        findViewById<View>(R.id.tv_start_film).visibility = View.VISIBLE
    }

    /**
     * 显示挽留dialog
     */
    private fun showRetainDialog() {
        // Only one dialog is kept at a time: the failed dialog is dropped before the retain dialog
        // is built.
        failedDialog?.dismiss()
        failedDialog = null
        hideStartFilm()
        // Stops the timer and any recording first, so the half-recorded video is not uploaded
        // later.
        cancelCountDown()
        retainDialog = RetainVerifyDialog().apply {
            setClickListener(object : OnRetainVerifyDialogClickListener {
                override fun onLeave() {
                    retainDialog = null
                    // A null status makes setResultAndFinish report a user cancel.
                    finishWithResult(null)
                    CFaceEventU.onRetainDialogClick(false)
                }

                override fun onRetry() {
                    retainDialog = null
                    // The camera was released below, so startVerifyCountDown reopens the preview
                    // before recording again.
                    startVerifyCountDown()
                    CFaceEventU.onRetainDialogClick(true)
                }
            })
        }
        retainDialog?.show(supportFragmentManager, "showRetainVerifyDialog")
        previewShadowRegion.visibility = View.GONE
        // Releases the camera while the dialog is shown; retainDialog is already non-null, so
        // onPause and onResume will not reopen it.
        resetPreview()
    }

    /**
     * 显示认证失败dialog
     */
    private fun showFailedDialog(authStatus: Int?) {
        // Mirror of showRetainDialog: this drops the retain dialog, stops the countdown and
        // releases the camera behind the dialog.
        retainDialog?.dismiss()
        retainDialog = null
        hideStartFilm()
        cancelCountDown()
        failedDialog = HelmetVerifyFailedDialog(faceVerifyExt?.helmetVerifyFailedImg).apply {
            setClickListener(object : OnHelmetVerifyFailedDialogClickListener {
                override fun onRetry() {
                    failedDialog = null
                    // The onRetry callback ends the page with the server's status, which
                    // setResultAndFinish reports as a failure.
                    finishWithResult(authStatus)
                }

                override fun onCancel() {
                    failedDialog = null
                    // The onCancel callback keeps the page open and restarts the countdown, which
                    // reopens the camera first.
                    startVerifyCountDown()
                }
            })
        }
        failedDialog?.show(supportFragmentManager, "showHelmetVerifyFailedDialog")
        previewShadowRegion.visibility = View.GONE
        resetPreview()
    }

    /**
     * 停止倒计时
     */
    private fun cancelCountDown() {
        // Safe to call repeatedly: a null timer is skipped and stopRecording only runs while
        // recording is true.
        countDownTimer?.cancel()
        countDownTimer = null
        if (recording) {
            stopRecording()
        }
    }

    /**
     * 显示loading
     */
    private fun showLoading() {
        // Covers the round preview with the shadow region and shows the progress bar instead of
        // the success icon.
        previewShadowRegion.visibility = View.VISIBLE
        val progressView = findViewById<View>(R.id.bar_loading)
        val successView = findViewById<View>(R.id.iv_verify_succeed)
        progressView.visibility = View.VISIBLE
        successView.visibility = View.GONE
    }

    /**
     * 释放相机资源并停止后台线程
     */
    private fun resetPreview() {
        // Releases the camera before stopping the background thread, because camera callbacks are
        // delivered on that thread's handler.
        releaseCamera()
        stopBackgroundThread()
    }

    /**
     * 设置预览的[Surface]
     */
    private fun setupPreviewSurface() {
        // If the texture already has a surface, the camera opens at once; otherwise opening waits
        // for onSurfaceTextureAvailable.
        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    /**
     * 监听[TextureView]的事件，实现预览
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        // Width and height come from the TextureView and are passed on for preview-size selection
        // and the transform.
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit

        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
    }

    /**
     * 用于[Camera]
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        // Runs on backgroundHandler, so the transform is posted to the UI thread.
        override fun onOpened(cameraDevice: CameraDevice) {
            // This is called when the camera is open
            this@HelloFaceVerifyAct.cameraDevice = cameraDevice
            // The preview session is requested before the lock is given back, so a waiting
            // releaseCamera sees the device already stored.
            createPreviewSession()
            cameraLock.release()

            /*
             * The size is valid since we must open the camera after the
             * texture view already got the size.
             */
            runOnUiThread { applyTransform(textureView.width, textureView.height) }
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            // The permit taken in openCamera must be returned on every outcome, or later
            // openCamera and releaseCamera calls would block.
            cameraLock.release()
            cameraDevice.close()
            this@HelloFaceVerifyAct.cameraDevice = null
        }

        // After closing the failed device, the verification is restarted through
        // HelloBioFaceAuthImpl.restart with the same transaction id, key, ext info and type.
        override fun onError(cameraDevice: CameraDevice, error: Int) {
            try {
                // Only the too-many-cameras error gets a toast; every error code goes through the
                // same close and restart path.
                if (error == ERROR_MAX_CAMERAS_IN_USE) {
                    showToast("正重新打开相机...请耐心等待")
                }
                cameraLock.release()
                cameraDevice.close()
                this@HelloFaceVerifyAct.cameraDevice = null
                HelloBioFaceAuthImpl.restart(
                    this@HelloFaceVerifyAct,
                    transactionId,
                    rsaPublicKey,
                    faceVerifyExt,
                    faceVerifyType,
                )
            } catch (e: Throwable) {
                Log.i("xxxx,", "90 e is ${e.message}")
            }
        }
    }

    /**
     * 创建预览
     */
    private fun createPreviewSession() {
        // Both a device and a live surface are needed; without them there is nothing to attach the
        // request to.
        if (null == cameraDevice || !textureView.isAvailable) { // 如果[cameraDevice]未准备好或textureview不可用提前返回
            return
        }
        try {
            // A device has at most one active session, so the old one is closed before a new one
            // replaces it.
            closeCaptureSession() // 关闭当前会话
            val texture = textureView.surfaceTexture
            // 为预览尺寸的相机设置默认的缓冲区大小
            texture?.setDefaultBufferSize(previewSize.width, previewSize.height)
            // 创建一个新的预览请求并准备输出
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            // The surface is the only request target and the only session output; targets outside
            // the session's outputs are not allowed by Camera2.
            val mPreviewSurface = Surface(texture)
            previewRequestBuilder.addTarget(mPreviewSurface)
            // 创建一个 CameraCaptureSession 来预览
            cameraDevice?.createCaptureSession(
                listOf(mPreviewSurface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        showToast("Failed")
                    }

                    // Runs on backgroundHandler; the session is stored here and onStartFilmClick
                    // checks it before recording may start.
                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session
                        updatePreview()
                    }
                },
                backgroundHandler,
            )
        } catch (e: CameraAccessException) {
            Logger.w(e.toString())
        }
    }

    /**
     * 更新预览
     */
    private fun updatePreview() {
        // A released camera leaves the last builder behind, so nothing is sent once the device is
        // gone.
        if (null == cameraDevice) {
            return
        }

        try {
            applyControlMode(previewRequestBuilder)
            // A repeating request keeps frames flowing to every target of the current builder,
            // preview or recording, until the session closes.
            captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            Logger.w(logTag, e.toString())
        }
    }

    /**
     * 配置MediaRecorder并开始录制
     */
    private fun startRecording() {
        // Same preconditions as createPreviewSession; without them the countdown runs but no video
        // is produced.
        if (null == cameraDevice || !textureView.isAvailable) {
            return
        }

        try {
            // Recording needs a session that also outputs to the recorder surface, so the
            // preview-only session is closed first.
            closeCaptureSession() // 关闭前一阶段
            // prepareMediaRecorder must run before mediaRecorder.surface is read, since the
            // recorder only has an input surface once it is prepared.
            prepareMediaRecorder()

            val previewSurface = Surface(textureView.surfaceTexture)
            val recorderSurface = mediaRecorder!!.surface
            val surfaces = mutableListOf<Surface>().apply {
                add(previewSurface)
                add(recorderSurface)
            }

            // TEMPLATE_RECORD with two targets feeds the same frames to the screen and to the
            // recorder.
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                addTarget(previewSurface)
                addTarget(recorderSurface)
            }

            cameraDevice?.createCaptureSession(
                surfaces,
                object : CameraCaptureSession.StateCallback() {
                    // The repeating request starts before the recorder, and recording is set on
                    // the UI thread where cancelCountDown and onPause read it.
                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        captureSession = cameraCaptureSession
                        updatePreview()
                        runOnUiThread {
                            recording = true
                            mediaRecorder?.start()
                        }
                    }

                    override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                        showToast("Failed")
                    }
                },
                backgroundHandler,
            )
        } catch (e: CameraAccessException) {
            Log.e(logTag, e.toString())
        } catch (e: IOException) {
            Log.e(logTag, e.toString())
        }
    }

    /**
     * 停止录制
     */
    private fun stopRecording() {
        // MediaRecorder.stop throws when no valid data was recorded, for example right after
        // start, so the whole sequence is wrapped and only logged.
        runCatching {
            // The flag is cleared first, so a failing stop still counts as not recording.
            recording = false
            mediaRecorder?.run {
                stop()
                // reset returns the recorder to its idle state so prepareMediaRecorder can
                // configure it again.
                reset()
            }
            topVerifyTips.setText(R.string.hello_face_data_film_end)
        }.onFailure {
            Log.i("xxxx,", "stopRecordingVideo error is ${it.message}")
        }
    }

    /**
     * 显示认证成功
     */
    private suspend fun showFaceVerifySucceed(authStatus: Int? = null) {
        // Reuses the shadow region from showLoading and swaps the progress bar for the success
        // icon.
        previewShadowRegion.visibility = View.VISIBLE
        val progressView = findViewById<View>(R.id.bar_loading)
        val successView = findViewById<ImageView>(R.id.iv_verify_succeed)
        progressView.visibility = View.GONE
        successView.visibility = View.VISIBLE
        // The icon comes from checkSucceedImg when it is non-empty, otherwise from a built-in
        // address.
        val url: String? = faceVerifyExt?.checkSucceedImg.takeIf { it.isNullOrEmpty().not() }
            ?: "https://cdn.example/icon_check_succeed.png"
        Glide.with(this@HelloFaceVerifyAct)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(successView)
        // Holds the success icon on screen for one second before the page closes with a success
        // result.
        delay(1000L)
        setResultAndFinish(true, authStatus)
    }

    /**
     * 打开相机
     */
    private fun openCamera(width: Int, height: Int) {
        // Without permissions the camera is never touched; it opens again later through the
        // permission flow.
        if (!hasPermissions(Constants.permissions())) {
            requestCameraPermissions()
            return
        }

        if (isFinishing) { // Activity即将销毁，提前返回
            return
        }

        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager // 获得系统的CameraManager
        try {
            // Waits up to 5.5 seconds for a release in progress; on timeout it returns without
            // opening, and the lock stays as it was.
            if (!cameraLock.tryAcquire(5500, TimeUnit.MILLISECONDS)) { // 封锁，防止相机关闭
                showToast("Time out waiting to lock camera opening 281")
                return
            }
            // An empty camera list is reported with a toast and a RuntimeException, which none of
            // the catch blocks below handles.
            if (manager.cameraIdList.isEmpty()) { // 获取可用的摄像头列表
                showToast("Cannot get available cameraList 276")
                throw RuntimeException("Cannot get available cameraList")
            }

            // 优先使用前置摄像头
            var cameraId = manager.cameraIdList[0] // 默认第一个摄像头
            // Picks the first camera whose LENS_FACING is front and keeps the first listed camera
            // when none is front-facing.
            for (id in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(id)
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id
                    break
                }
            }

            val characteristics = manager.getCameraCharacteristics(cameraId)

            val configurationMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) // 支持的分辨率大小
            if (configurationMap == null) { // 专门输出格式的配置
                showToast("Cannot get available preview/video sizes 399")
                throw RuntimeException("Cannot get available preview/video sizes")
            } else {
                // A missing sensor orientation is treated as 0.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0 // 传感器的方向
                videoSize = chooseVideoSize(configurationMap.getOutputSizes(MediaRecorder::class.java)) // 视频的尺寸
                // The preview size is chosen for the view's width and height and the video size
                // already picked, so preview and recording can share the session.
                previewSize = chooseOptimalSize(
                    configurationMap.getOutputSizes(SurfaceTexture::class.java),
                    width,
                    height,
                    videoSize,
                ) // 实际的预览尺寸

                // We fit the aspect ratio of TextureView to the size of preview we picked.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The preview size is given in sensor terms, so portrait swaps it: a 1280x720
                    // preview gives the view an aspect ratio of 720:1280.
                    textureView.setAspectRatio(previewSize.width, previewSize.height)
                } else {
                    textureView.setAspectRatio(previewSize.height, previewSize.width)
                }
            }
            applyTransform(width, height) // 根据传感器的方向准备好changeTransform
            // A fresh recorder is made for each open; releaseCamera releases it and sets the field
            // to null, and startVerifyCountDown reopens when it is null.
            mediaRecorder = MediaRecorder()
            // Callbacks arrive on the background thread, so releaseCamera can wait on the main thread.
            manager.openCamera(cameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // openCamera failed before stateCallback could run, so the permit is returned here.
            cameraLock.release()
            showToast("Cannot access the camera 314")
        } catch (e: NullPointerException) {
            cameraLock.release()
            showToast("NullPointerException 317")
        } catch (e: InterruptedException) {
            showToast("InterruptedException 321")
            Logger.w("Interrupted while trying to lock camera opening.")
        }
    }

    /**
     * 设置camera2 capture的模式
     */
    private fun applyControlMode(builder: CaptureRequest.Builder?) {
        // A null builder is ignored; otherwise auto mode lets the device run its own 3A routines.
        builder?.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO) // 设置相机硬件的操作模式
    }

    /**
     * 上传人脸视频进行认证
     */
    private fun startRemoteVerify() {
        // The loading state is shown before the file checks, and those checks then decide whether
        // an upload starts.
        showLoading()
        val videoPath = outputFilePath
        if (videoPath != null && File(videoPath).exists()) { // file 存在
            // The whole video is read into memory, and nothing happens when reading returns null.
            val videoBytes = EncryptU.readFileBytes(File(outputFilePath!!)) // 读取file bytes
            if (videoBytes != null) {
                // A new random key per upload: the video goes through encryptAesBytes with this
                // key, and the key itself through encryptRsa with rsaPublicKey.
                val aesKey = EncryptU.generateRandomString() // aes key
                // Runs on the main thread; submitAuthProcess suspends while the request is in
                // flight, and the job is kept so onDestroy can cancel it.
                remoteVerifyJob = GlobalScope.launch(Dispatchers.Main) {
                    topVerifyTips.setText(R.string.hello_face_data_film_process)

                    val requestTransactionId = transactionId ?: return@launch // null 时提前结束
                    val response = AuthRepo.submitAuthProcess(
                        AuthProcessRequest().apply {
                            transactionId = requestTransactionId
                            extInfo = AuthProcessExtInfo().apply {
                                videoStr = EncryptU.encryptAesBytes(videoBytes, aesKey) // 处理过的人脸视频
                                userEncryptAESKey = EncryptU.encryptRsa(aesKey, rsaPublicKey) // rsa(aes) key
                            }
                        },
                    )
                    // If the user opened the retain dialog during the upload, the response is
                    // dropped and the dialog decides what happens next.
                    if (retainDialog?.dialog?.isShowing == true) return@launch // 挽留弹框
                    if (response.isSuccess) {
                        // authStatus 1 is success; other statuses finish the page only for the
                        // default verify type, otherwise the failed dialog is shown.
                        if (response.data?.authStatus == 1) { // 刷脸成功
                            showFaceVerifySucceed(response.data?.authStatus)
                        } else if (faceVerifyType == DEFAULT_FACE_VERIFY_TYPE) {
                            finishWithResult(response.data?.authStatus)
                        } else {
                            showFailedDialog(response.data?.authStatus)
                        }
                    } else {
                        // On a failed request the page returns to its start state and reopens the
                        // preview so the user can film again.
                        showToast("code is ${response.code} message is ${response.msg}")
                        previewShadowRegion.visibility = View.GONE
                        showStartFilm()
                        setupPreviewSurface()
                    }
                    // Reached after every branch except the early returns, so the tip text returns
                    // to the camera hint.
                    topVerifyTips.setText(R.string.hello_face_data_camera_tips)
                }
            }
        }
    }

    /**
     * 开始录制并倒计时
     */
    private fun startVerifyCountDown() {
        countDownJob = GlobalScope.launch(Dispatchers.Main) {
            // After a dialog reset, the device and recorder are null, so the preview is set up
            // again first.
            if (mediaRecorder == null || cameraDevice == null) {
                setupPreviewSurface()
            }
            // Gives the camera 1.5 seconds to open and configure its session before recording is
            // attempted.
            delay(1500L)
            if (hasPermissions(Constants.permissions())) {
                countDownTimer = AnimatedCountTimer(
                    findViewById<View>(R.id.tv_count_down) as TextView,
                    object : OnCountDownListener {
                        // Order matters: stopping the recorder finishes the output file, releasing
                        // the camera frees the device, and only then is the file read and
                        // uploaded.
                        override fun onFinish() {
                            stopRecording()
                            resetPreview()
                            startRemoteVerify()
                        }
                    },
                )
                // The timer starts before startRecording, which returns early if the camera or
                // surface is not ready.
                countDownTimer?.start()
                startRecording()
            }
        }
    }

    /**
     * 点击开始拍摄
     */
    private fun onStartFilmClick(startFilm: View, helmetEntry: ImageView) {
        if (!hasPermissions(Constants.permissions())) {
            requestCameraPermissions()
            return
        }
        // The device and session are both set only after stateCallback and the session callback
        // have run, so a tap during opening gets a toast.
        if (cameraDevice != null && captureSession != null) {
            startVerifyCountDown()
            startFilm.visibility = View.GONE
            helmetEntry.visibility = View.GONE
            CFaceEventU.onStartFilm()
            return
        }
        showToast("camera is not Available...请耐心等待")
    }

    override fun onPermissionDenied() {
        // While this dialog shows, canResumeVerify is false, so lifecycle callbacks do not restart
        // the camera.
        showPermissionDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result of this request code is passed back unchanged as RESULT_OK, and the page
        // closes.
        if (requestCode == HELMET_AUTH_REQUEST_CODE) {
            val resultMessage = data?.getStringExtra(RESULT_KEY_MESSAGE)
            val resultStatus = data?.getIntExtra(RESULT_KEY_DATA, -1)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.security_activity_face_verify)
        // Keeps the current orientation, so a rotation does not recreate the Activity during
        // capture.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        // Extras must be read before bindViews, which uses faceVerifyExt for the ad image.
        readIntentExtras()
        bindViews()
        CFaceEventU.onVerifyPageShow()
    }

    private fun readIntentExtras() {
        transactionId = intent.getStringExtra(EXTRA_REQUEST_TRANSACTION_ID)
        rsaPublicKey = intent.getStringExtra(EXTRA_RSA_PUBLIC_KEY)
        // A missing type extra falls back to DEFAULT_FACE_VERIFY_TYPE, so this field is never null
        // afterwards.
        faceVerifyType = intent.getIntExtra(EXTRA_FACE_VERIFY_TYPE, DEFAULT_FACE_VERIFY_TYPE)
        // The cast gives null when the extra is missing or has another type.
        faceVerifyExt = intent.getSerializableExtra(EXTRA_FACE_VERIFY_EXT) as? HelloBioAuthExtInfo
    }

    private fun bindViews() {
        textureView = findViewById<AutoFitTextureView>(R.id.texture_preview) // PreviewTexture
        circlePreview = findViewById<RoundView>(R.id.circle_preview)
        topVerifyTips = findViewById<TextView>(R.id.tv_verify_tips)
        previewShadowRegion = findViewById<ShapeRelativeLayout>(R.id.rl_preview_shadow) // 阴影区域
        val url: String? = faceVerifyExt?.adImgUrl.takeIf { it.isNullOrEmpty().not() }
        val helmetEntry: ImageView = findViewById<ImageView>(R.id.iv_helmet_entry) // 头盔广告
        // The ad image is loaded only for a non-empty address; otherwise the view keeps its layout
        // content.
        if (url?.isNotEmpty() == true) {
            Glide.with(this@HelloFaceVerifyAct)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(helmetEntry)
        }
        findViewById<View>(R.id.tv_start_film).let { // 启动拍摄区
            it.setOnClickListener {
                // it here is the start button itself, which onStartFilmClick hides together with
                // the ad entry.
                onStartFilmClick(it, helmetEntry)
            }
        }
        findViewById<View>(R.id.iv_finish_back).setOnClickListener { // 退出认证
            showRetainDialog()
        }
        // Sizing waits for the first layout pass, because display width and layout params are
        // applied in onGlobalLayout.
        textureView.viewTreeObserver.addOnGlobalLayoutListener(this) // global-layout-listener
    }

    /**
     * [textureView]布局完成后，按屏幕宽度调整圆形预览与阴影区域的尺寸
     */
    override fun onGlobalLayout() {
        // Removed at once so the sizing runs only on the first layout pass.
        textureView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val circleParams = circlePreview.layoutParams
        val widthPixels = resources.displayMetrics.widthPixels
        // The preview height is 70% of the screen width: on a 1080-pixel screen it is 756, with a
        // circle radius of 378.
        val previewHeight = widthPixels * 7 / 10
        circleParams.width = widthPixels
        circleParams.height = previewHeight
        circlePreview.layoutParams = circleParams
        circlePreview.setRadius(previewHeight / 2) // radius

        val shadowParams = previewShadowRegion.layoutParams
        // The shadow region is a 756 by 756 square on that screen, and its corner radius of half
        // the side makes it a circle over the preview.
        shadowParams.width = previewHeight
        shadowParams.height = previewHeight
        previewShadowRegion.layoutParams = shadowParams
        previewShadowRegion.setCornerRadius(previewHeight.toFloat() / 2)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always opens the retain dialog; returning true stops the default finish.
            showRetainDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // When a dialog is showing, the preview was already released by that dialog's path.
        if (canResumeVerify()) { // 无挽留、认证失败、权限弹框时停止预览
            if (recording) {
                // An interrupted recording is dropped and the start button shown again, so the
                // user must start over.
                cancelCountDown()
                showStartFilm()
            }
            resetPreview()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (canResumeVerify()) { // 无挽留、认证失败、权限弹框时继续预览
            // The background thread must exist before setupPreviewSurface, since camera callbacks
            // are posted to backgroundHandler.
            startBackgroundThread()
            setupPreviewSurface()
        }
    }

    /**
     * 是否可以恢复人脸识别
     */
    private fun canResumeVerify(): Boolean {
        // Only with no retain dialog, no failed dialog and no visible permission dialog does it
        // return true; a null permission dialog counts as not showing.
        return retainDialog == null &&
            failedDialog == null &&
            permissionDialog?.isShowing != true
    }

    override fun onDestroy() {
        // Jobs are cancelled before cancelCountDown so a pending coroutine cannot start a new
        // timer or an upload on a closing page.
        countDownJob?.cancel()
        remoteVerifyJob?.cancel()
        cancelCountDown()
        super.onDestroy()
        CFaceEventU.onVerifyPageClose()
    }

    /**
     * 根据传感器的方向准备好转换，根据[TextureView]的大小和视频的大小来设置矩阵
     */
    private fun applyTransform(width: Int, height: Int) {
        // Only 90 and 270 degrees build a rotation; other rotations apply an empty matrix, which
        // clears any earlier transform.
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Buffer width and height are swapped to match the sensor's orientation against the view.
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            // The larger of the two ratios fills the view: a 1920x1080 view and a 1280x720 preview
            // both give 1.5.
            val scale = (height.toFloat() / previewSize.height.toFloat())
                .coerceAtLeast(width.toFloat() / previewSize.width.toFloat())
            matrix.postScale(scale, scale, centerX, centerY)
            // ROTATION_90 has the value 1 and ROTATION_270 the value 3, so the view turns by -90
            // or +90 degrees.
            matrix.postRotate(90 * (rotation - 2.toFloat()), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * 释放相机资源
     */
    private fun releaseCamera() {
        try {
            // Blocks until an open in progress has returned its permit, so the device is not
            // closed while it is being opened.
            cameraLock.acquire()
            closeCaptureSession()
            cameraDevice?.close()
            cameraDevice = null
            mediaRecorder?.release()
            mediaRecorder = null
        } catch (e: InterruptedException) {
            showToast("InterruptedException 321")
        } finally {
            // Runs after an interrupted wait too, so the permit count can rise above one in that
            // case.
            cameraLock.release()
        }
    }

    /**
     * Releases the camera before finishing, so no device stays open after the page closes.
     */
    private fun finishWithResult(authStatus: Int? = null) {
        resetPreview()
        setResultAndFinish(false, authStatus)
    }

    /**
     * 认证结果
     */
    private fun setResultAndFinish(authSucceed: Boolean, authStatus: Int? = null) {
        Intent().also { intent ->
            intent.putExtra(RESULT_KEY_IS_SUCCEED, authSucceed)
            if (authSucceed) {
                // On success, the server's status is put under RESULT_KEY_DATA as it is, even when
                // null.
                intent.putExtra(RESULT_KEY_DATA, authStatus)
                intent.putExtra(RESULT_KEY_MESSAGE, "verify succeed")
            } else {
                // A null status counts as a user cancel, -1 as a camera open failure, and any
                // other value is passed on as a verify failure.
                if (authStatus == null) {
                    intent.putExtra(RESULT_KEY_DATA, RESULT_CODE_DATA_AUTH_FAILED)
                    intent.putExtra(RESULT_KEY_MESSAGE, "use cancel")
                } else if (authStatus == -1) {
                    intent.putExtra(RESULT_KEY_DATA, RESULT_CODE_DATA_CAMERA_OPEN_FAILURE)
                    intent.putExtra(RESULT_KEY_MESSAGE, "camera open failure")
                } else {
                    intent.putExtra(RESULT_KEY_DATA, authStatus)
                    intent.putExtra(RESULT_KEY_MESSAGE, "verify failed")
                }
            }
            setResult(RESULT_OK, intent)
            // Opened without a caller screen (HelloBioFaceAuthImpl.start from a plain context): the result goes to its listener here.
            if (callingActivity == null) HelloBioFaceAuthImpl.deliver(intent)
            finish()
        }
    }
}
