/*
 * Runs a face-verification screen that shows the front camera in a circular TextureView preview,
 * records a short video while a countdown runs, submits it, and returns the verdict as a result
 * Intent. Start-up goes onCreate to initExtras and initViews, then onResume to
 * openCameraWhenAvailable, openCamera, stateCallback.onOpened and createPreviewSession. A tap on
 * the start button leads to startVerifyCountDown and startRecording, and the countdown's onFinish
 * leads to stopRecording and startRemoteVerify. The inherited camera fields are shared between the
 * main thread and callbacks on backgroundHandler, and cameraLock keeps opening and closing from
 * overlapping. At most one of the two dialogs is kept, and while either is set, onPause and
 * onResume leave the camera alone.
 */
package com.cytavel.facebundle.custom

import android.app.Activity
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
import android.hardware.camera2.params.StreamConfigurationMap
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
import com.cytavel.facebundle.custom.api.OriginalProcessApi
import com.cytavel.facebundle.custom.dialog.HelmetVerifyFailedDialog
import com.cytavel.facebundle.custom.dialog.OnHelmetVerifyFailedDialogClickListener
import com.cytavel.facebundle.custom.dialog.OnRetainVerifyDialogClickListener
import com.cytavel.facebundle.custom.dialog.RetainVerifyDialog
import com.cytavel.facebundle.custom.help.AnimatedCountTimer
import com.cytavel.facebundle.custom.help.OnCountDownListener
import com.cytavel.facebundle.model.HelloBioAuthExtInfo
import com.cytavel.facebundle.model.api.AuthProcessExtInfo
import com.cytavel.facebundle.util.EncryptU
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.security.widget.ShapeRelativeLayout
import java.io.File
import java.io.IOException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registers itself as a global-layout listener on textureView's tree so the preview circle and its
 * shadow can be sized once, after the layout is attached.
 */
class HelloFaceVerifyActP : BaseFaceAct(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * When null, startRemoteVerify ends its coroutine before anything is submitted.
     */
    private var transactionId: String? = null
    /**
     * Used only to wrap the per-submission random string in startRemoteVerify.
     */
    private var rsaPublicKey: String? = null

    /**
     * Chooses what a non-1 authStatus does: finish directly for DEFAULT_FACE_VERIFY_TYPE,
     * otherwise show the helmet-failed dialog.
     */
    private var verifyType: Int? = null
    /**
     * Optional; each reader falls back when it is null: no ad image, the built-in succeed image,
     * or a null image for the helmet dialog.
     */
    private var extInfo: HelloBioAuthExtInfo? = null
    /**
     * Passed unchanged to submitProcess; envTag below is passed to queryProcess.
     */
    private var baseNetJson: String? = null
    private var envTag: String? = null

    private lateinit var topVerifyTips: TextView
    private lateinit var previewShadowRegion: ShapeRelativeLayout

    /**
     * Assigned in openCamera before configureTransform and createPreviewSession read it; reading
     * it before any camera open throws UninitializedPropertyAccessException.
     */
    private lateinit var previewSize: Size
    /**
     * Replaced by createPreviewSession (TEMPLATE_PREVIEW) and by startRecording (TEMPLATE_RECORD);
     * startRepeatingPreview builds whichever one was set last.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * Non-null from the start of a countdown until resetCountDown; its onFinish is what triggers
     * stopRecording and the upload.
     */
    private var countDownTimer: AnimatedCountTimer? = null

    /**
     * Non-null only while the retain dialog is up; listeners clear it, and isNoDialogShowing and
     * startRemoteVerify read it.
     */
    private var retainDialog: RetainVerifyDialog? = null

    /**
     * Non-null only while the helmet-failed dialog is up; it and retainDialog are never both kept,
     * because each show method dismisses the other.
     */
    private var helmetDialog: HelmetVerifyFailedDialog? = null

    override fun onPermissionDenied() {
        showPermissionDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.security_activity_face_verify)
        // Locking keeps the current orientation, so the aspect ratio chosen in openCamera and the
        // rotation used by configureTransform stay valid for the whole flow.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // initExtras must run first because initViews reads extInfo for the ad image.
        initExtras()
        initViews()
    }

    /**
     * Only delegates; camera teardown happens in onPause and on the dialog and finish paths
     * through resetVerification.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // Skipped while a dialog is shown, because showing it already called resetVerification,
        // which closed the camera and stopped the background thread.
        if (isNoDialogShowing()) {
            // An interrupted recording is discarded: the countdown is cancelled, the recorder
            // stopped, and the start button brought back so the user starts again after resuming.
            if (recording) {
                resetCountDown()
                showStartFilmButton()
            }
            resetVerification()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Mirrors onPause: with a dialog up the camera stays closed, and only the dialog's restart
        // path reopens it.
        if (isNoDialogShowing()) {
            // The background thread must exist before opening, since the camera and session
            // callbacks are delivered on backgroundHandler.
            startBackgroundThread()
            openCameraWhenAvailable()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back does not finish directly; it opens the retain dialog and consumes the key by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showRetainDialog()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onGlobalLayout() {
        // Removed first so later layout passes, including the one caused by the layoutParams
        // changes below, do not run this again.
        textureView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val lp = circlePreview.layoutParams
        val width = resources.displayMetrics.widthPixels
        // Height is 70% of the screen width, e.g. 1080 px wide gives a 1080x756 preview with
        // radius 378, and a 756x756 shadow with corner radius 378, which makes it a circle.
        val height = width * 7 / 10
        lp.width = width
        lp.height = height
        circlePreview.layoutParams = lp
        circlePreview.setRadius(height / 2)

        val shadowParams = previewShadowRegion.layoutParams
        shadowParams.width = height
        shadowParams.height = height
        previewShadowRegion.layoutParams = shadowParams
        previewShadowRegion.setCornerRadius(height.toFloat() / 2f)
    }

    override fun onRecordingStopped() {
        // ignore
    }

    private fun initExtras() {
        transactionId = intent.getStringExtra(EXTRA_TRANSACTION_ID)
        rsaPublicKey = intent.getStringExtra(EXTRA_RSA_PUBLIC_KEY)

        // If the caller sends no type, DEFAULT_FACE_VERIFY_TYPE is used, and that is the only type for which
        // a non-1 authStatus finishes the activity.
        verifyType = intent.getIntExtra(EXTRA_VERIFY_TYPE, DEFAULT_FACE_VERIFY_TYPE)
        // The safe cast yields null, not an exception, when the extra is missing or of another
        // type.
        extInfo = intent.getSerializableExtra(EXTRA_VERIFY_EXT) as? HelloBioAuthExtInfo

        baseNetJson = intent.getStringExtra(EXTRA_BASE_NET_JSON)
        envTag = intent.getStringExtra(EXTRA_ENV_TAG)
    }

    private fun initViews() {
        // textureView and circlePreview are inherited fields that every camera method reads, so
        // they must be bound before the layout listener or any camera call.
        textureView = findViewById(R.id.texture_preview)
        circlePreview = findViewById(R.id.circle_preview)

        topVerifyTips = findViewById(R.id.tv_verify_tips)
        previewShadowRegion = findViewById(R.id.rl_preview_shadow)

        // helmet ad image
        val adUrl = extInfo?.adImgUrl
        val imgAd: ImageView = findViewById(R.id.iv_helmet_entry)
        // The ad image is loaded only for a non-empty URL; otherwise the view keeps its layout
        // content.
        if (!adUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(adUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imgAd)
        }

        // start film
        val startFilm: View = findViewById(R.id.tv_start_film)
        // The button and the ad image are passed in so both can be hidden once filming starts.
        startFilm.setOnClickListener { onStartFilmClicked(startFilm, imgAd, it) }

        // finish back
        val finishBack: View = findViewById(R.id.iv_finish_back)
        finishBack.setOnClickListener { onFinishBackClicked(it) }

        textureView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * Three outcomes: without permissions it requests them; with no device or session yet it shows
     * a toast and keeps the buttons; otherwise it starts the countdown and hides both views.
     */
    private fun onStartFilmClicked(startFilm: View, helmetEntry: View, view: View) {
        if (!hasPermissions(Constants.permissions())) {
            // 未授权相机权限，先动态授权
            requestCameraPermissions()
        } else {
            if (cameraDevice == null || captureSession == null) {
                showToast("camera is not Available...请耐心等待")

                return
            }

            // 启动相机和录像
            startVerifyCountDown()

            startFilm.visibility = View.GONE
            helmetEntry.visibility = View.GONE
        }
    }

    private fun onFinishBackClicked(view: View) {
        showRetainDialog()
    }

    private fun startVerifyCountDown() {
        // Runs on the main thread and reopens the camera if the device or recorder is gone, e.g.
        // after a dialog's resetVerification, then waits 1500 ms so the open callback and preview
        // session can complete.
        GlobalScope.launch(Dispatchers.Main) {
            // 预览画面和录像的多线程时序处理
            if (mediaRecorder == null || cameraDevice == null) {
                openCameraWhenAvailable()
            }

            delay(1500L)

            // Permissions are checked again after the wait, because the reopen above may have
            // triggered a permission request.
            if (!hasPermissions(Constants.permissions())) {
                return@launch
            }

            countDownTimer = AnimatedCountTimer(findViewById(R.id.tv_count_down), object : OnCountDownListener {
                // Stopping first lets MediaRecorder finalize the file at outputFilePath before
                // startRemoteVerify reads it.
                override fun onFinish() {
                    stopRecording()
                    startRemoteVerify()
                }
            })
            // The timer starts before startRecording; recording itself begins only when the record
            // session's onConfigured runs on the background thread.
            countDownTimer?.start()

            startRecording()
        }
    }

    /**
     * Suspends so the success image stays visible for one second before finishing; the authStatus
     * passed in (1 on the server path) becomes the result data.
     */
    private suspend fun showFaceVerifySucceed(verifyErrorCode: Int? = null) {
        previewShadowRegion.visibility = View.VISIBLE

        val progressBar: View = findViewById(R.id.bar_loading)
        val verifySucceed: ImageView = findViewById(R.id.iv_verify_succeed)

        progressBar.visibility = View.GONE
        verifySucceed.visibility = View.VISIBLE

        var verifySucceedImg = extInfo?.checkSucceedImg
        // Falls back to a built-in image URL when extInfo is null or has no image.
        if (verifySucceedImg.isNullOrEmpty()) {
            verifySucceedImg = "https://static.example/icon_check_succeed.png"
        }
        Glide.with(this@HelloFaceVerifyActP)
            .load(verifySucceedImg)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(verifySucceed)

        delay(1000L)

        setResultAndFinish(true, verifyErrorCode)
    }

    private fun startRemoteVerify() {
        // The loading overlay shows at once; each early return below hides the shadow region again
        // and restores the start button.
        showLoadingState()

        val videoPath = outputFilePath
        // Missing path or missing file means nothing was recorded, so the user is sent back to the
        // start button without a network call.
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            previewShadowRegion.visibility = View.GONE
            showStartFilmButton()
            return
        }

        val videoBytes = EncryptU.readFileBytes(File(videoPath))
        if (videoBytes == null) {
            previewShadowRegion.visibility = View.GONE
            showStartFilmButton()
            return
        }

        // A fresh random string is made for each submission and feeds both calls below.
        val randomString = EncryptU.generateRandomString()

        GlobalScope.launch(Dispatchers.Main) {
            // 校验视频
            topVerifyTips.setText(R.string.hello_face_data_film_process)

            if (transactionId == null) {
                return@launch
            }

            val submitApi = OriginalProcessApi()

            val toSubmit = AuthProcessExtInfo()
            // The video bytes are passed to encryptAesBytes keyed by randomString, and
            // randomString itself to encryptRsaToBase64 with rsaPublicKey, so videoStr and
            // userEncryptAESKey always come from the same string.
            toSubmit.videoStr = EncryptU.encryptAesBytes(videoBytes, randomString)
            toSubmit.userEncryptAESKey = EncryptU.encryptRsaToBase64(randomString, rsaPublicKey)

            // The query depends on the submit call: the bizSeq it returns is the key passed to
            // queryProcess together with envTag.
            val bizSeq = submitApi.submitProcess(transactionId, baseNetJson, toSubmit)
            val queryApi = OriginalProcessApi()
            val queryResp = queryApi.queryProcess(envTag, bizSeq)

            // 校验返回时，用户又点击了某个dialog，则忽略本次网络结果，因为本次校验结果不会被采纳
            if (retainDialog?.dialog?.isShowing == true) {
                return@launch
            }

            // A null response counts as failure, and the toast then shows null code and message.
            if (queryResp?.isSuccess != true) {
                // 失败
                showToast("code is ${queryResp?.code} message is ${queryResp?.msg}")

                previewShadowRegion.visibility = View.GONE
                showStartFilmButton()
                // The camera is closed and reopened, which also replaces the MediaRecorder that
                // stopRecording only reset, so the next attempt starts from a fresh device and
                // recorder.
                closeCamera()
                openCameraWhenAvailable()
            } else {
                // 成功
                if (queryResp.data?.authStatus == 1) {
                    showFaceVerifySucceed(queryResp.data?.authStatus)
                } else {
                    val type = verifyType
                    // For other verify types a non-1 status shows the failed dialog, which leaves
                    // with that status or films again.
                    if (type == DEFAULT_FACE_VERIFY_TYPE) {
                        // A null authStatus reaches setResultAndFinish as a null code and is
                        // reported as RESULT_CODE_DATA_AUTH_FAILED with "use cancel", the same as
                        // the user leaving.
                        finishWithStatus(queryResp.data?.authStatus)
                    } else {
                        // The dialog's onRetry finishes with this status, and its onCancel
                        // restarts the countdown.
                        showHelmetVerifyFailedDialog(queryResp.data?.authStatus)
                    }
                }
            }

            // Runs on every path that got a response, including after success, where
            // showFaceVerifySucceed has already waited one second and called finish.
            topVerifyTips.setText(R.string.hello_face_data_camera_tips)
        }
    }

    private fun finishWithStatus(verifyErrorCode: Int? = null) {
        // Releases the camera and background thread before finishing, because onPause skips that
        // work while a dialog is still set.
        resetVerification()

        setResultAndFinish(false, verifyErrorCode)
    }

    private fun setResultAndFinish(
        success: Boolean,
        verifyErrorCode: Int? = null
    ) {
        val data = Intent()
        // The result code is always RESULT_OK; callers must read success from the RESULT_KEY_IS_SUCCEED
        // extra.
        data.putExtra(RESULT_KEY_IS_SUCCEED, success)
        if (success) {
            data.putExtra(RESULT_KEY_DATA, verifyErrorCode)
            data.putExtra(RESULT_KEY_MESSAGE, "verify succeed")
        } else {
            // A null code means the user left, which is reported as RESULT_CODE_DATA_AUTH_FAILED with "use
            // cancel"; a non-null code means a verify failure.
            data.putExtra(RESULT_KEY_DATA, verifyErrorCode ?: RESULT_CODE_DATA_AUTH_FAILED)
            data.putExtra(RESULT_KEY_MESSAGE, if(verifyErrorCode == null) "use cancel" else "verify failed")
        }

        setResult(Activity.RESULT_OK, data)

        // The result set just above is what the caller receives once the activity finishes.
        finish()
    }

    /**
     * Tries to open a [CameraDevice]. The result is listened by `stateCallback`.
     */
    private fun openCamera(width: Int, height:  Int) {
        // Without permissions it only requests them and returns before touching cameraLock, so no
        // permit is held.
        val cameraPermission = Constants.permissions()
        if(!hasPermissions(cameraPermission)) {
            requestCameraPermissions()
            return
        }

        // Avoids opening a camera for an activity that is already closing, e.g. when a delayed
        // retry fires after finish.
        if(this.isFinishing) {
            return
        }

        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Wait for camera to open
            if (!cameraLock.tryAcquire(5500, TimeUnit.MILLISECONDS)) {
                showToast("Time out waiting to lock camera opening 281")
                return
            }
            if(manager.cameraIdList.isEmpty()) {
                showToast("Cannot get available cameraList 276")
                throw RuntimeException("Cannot get available cameraList")
            }
            // Defaults to the first camera; the loop switches to the first one whose LENS_FACING
            // is front, so a device without a front camera uses id 0 of the list.
            var frontCameraId = manager.cameraIdList[0]
            // Choose front camera
            for(cameraId in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(cameraId)
                if (characteristics.get(CameraCharacteristics.LENS_FACING)?.equals(CameraCharacteristics.LENS_FACING_FRONT) == true) {
                    frontCameraId = cameraId
                    break
                }
            }
            val characteristics = manager.getCameraCharacteristics(frontCameraId)
            var map: StreamConfigurationMap? = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
            )
            if(map == null) {
                showToast("Cannot get available preview/video sizes 299")
                throw RuntimeException("Cannot get available preview/video sizes")
            }
            // Falls back to 0 when the characteristic is absent.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            val videoSizes = map.getOutputSizes(MediaRecorder::class.java)
            // The video size is chosen first, because the preview size is then picked against it
            // and the view's width and height.
            videoSize = chooseVideoSize(videoSizes)
            val previewSizes = map.getOutputSizes(SurfaceTexture::class.java)
            previewSize = chooseOptimalSize(previewSizes, width, height, videoSize)
            // Camera output sizes are given in sensor orientation, so in portrait the ratio is
            // swapped, e.g. a 1280x720 preview becomes setAspectRatio(720, 1280).
            if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setAspectRatio(previewSize.width, previewSize.height)
            } else {
                textureView.setAspectRatio(previewSize.height, previewSize.width)
            }

            // Fit the transform of TextureView to the size of preview we picked.
            configureTransform(width, height)
            // A new recorder is made on each open, and closeCamera releases it.
            mediaRecorder = MediaRecorder()
            // Callbacks arrive on the background thread, so closeCamera can wait on the main thread.
            manager.openCamera(frontCameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // No state callback will follow a failed openCamera call, so the permit is released
            // here.
            cameraLock.release()
            showToast("Cannot access the camera 314")
        } catch (e: NullPointerException) {
            cameraLock.release()
            showToast("NullPointerException 317")
        } catch (e: InterruptedException) {
            // Reached when tryAcquire is interrupted, so no permit was taken and none is released.
            showToast("InterruptedException 321")
            Logger.w("Interrupted while trying to lock camera opening.")
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    private fun closeCamera() {
        try {
            // Blocks until any pending open has delivered its callback, then closes the session,
            // device and recorder in that order.
            cameraLock.acquire()
            closeCaptureSession()
            cameraDevice?.close()
            cameraDevice = null
            mediaRecorder?.release()
            mediaRecorder = null
        } catch (e: InterruptedException) {
            showToast("InterruptedException 321")
        } finally {
            cameraLock.release()
        }
    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     */
    private fun createPreviewSession() {
        // Needs both an open device and an available surface texture; otherwise it does nothing.
        if(cameraDevice == null ||  !textureView.isAvailable) {
            return
        }

        try {
            // Any earlier session is closed first, since a new session replaces the device's
            // current one.
            closeCaptureSession()
            val texture = textureView.surfaceTexture

            // We configure the size of default buffer to be the size of camera preview we want.
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(
                CameraDevice.TEMPLATE_PREVIEW
            )
            // The texture buffer is set to the chosen preview size so frames arrive at that
            // resolution before the transform scales them.
            texture?.setDefaultBufferSize(previewSize.width, previewSize.height)

            // This is the output Surface we need to start preview.
            val surface = Surface(texture)

            // We set up a CaptureRequest.Builder with the output Surface.
            previewRequestBuilder.addTarget(surface)

            // Here, we create a CameraCaptureSession for camera preview.
            cameraDevice?.createCaptureSession(
                listOf(surface),
                object : CameraCaptureSession.StateCallback() {
                    // Called on backgroundHandler's thread; the session must be stored before
                    // startRepeatingPreview reads captureSession.
                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        captureSession = cameraCaptureSession
                        // When the session is ready, we start displaying the preview.
                        startRepeatingPreview()
                    }

                    override fun onConfigureFailed(
                        cameraCaptureSession: CameraCaptureSession
                    ) {
                        // No retry is made; the preview stays blank until the camera is reopened.
                        showToast("Failed")
                    }
                },
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Logger.w(e.toString())
        }
    }

    /**
     * Start the [CameraCaptureSession] to show the camera preview.
     */
    private fun startRepeatingPreview() {
        // Uses whatever previewRequestBuilder holds, so after startRecording the same repeating
        // request also feeds the recorder surface.
        if(cameraDevice == null) {
            return
        }
        try {
            // Use automatic control mode for the camera preview.
            setAutoControlMode(previewRequestBuilder)
            // Finally, we start displaying the camera preview.
            captureSession?.setRepeatingRequest(
                previewRequestBuilder.build(),
                null,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Logger.w(logTag, e.toString())
        }
    }

    /**
     * A null builder is ignored.
     */
    private fun setAutoControlMode(builder: CaptureRequest.Builder?) {
        builder?.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
    }

    /**
     * Start recording video along with the camera preview.
     */
    private fun startRecording() {
        // Same preconditions as the preview session; when they fail, no recording starts and
        // recording stays false.
        if(cameraDevice == null || !textureView.isAvailable) {
            return
        }
        try {
            closeCaptureSession()
            // prepareMediaRecorder must run before mediaRecorder.surface is read, since
            // MediaRecorder exposes its input surface only after prepare().
            prepareMediaRecorder()
            val texture = textureView.surfaceTexture
            val previewSurface = Surface(texture)
            val recorderSurface = mediaRecorder!!.surface
            val surfaces = ArrayList<Surface>()

            // Set up Surface for the camera preview
            surfaces.add(previewSurface)

            // Set up Surface for the MediaRecorder
            surfaces.add(recorderSurface)

             // The record template replaces the preview builder, and both surfaces are targets, so
             // the user keeps seeing the preview while it records.
             previewRequestBuilder = cameraDevice!!
                 .createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                     addTarget(previewSurface)
                     addTarget(recorderSurface)
            }
            // Start a capture session
            // Once the session starts, we can update the UI and start recording
            cameraDevice?.createCaptureSession(
                surfaces,
                object : CameraCaptureSession.StateCallback() {

                    override fun onConfigured(
                        cameraCaptureSession: CameraCaptureSession
                    ) {
                        // The repeating request starts before the recorder so frames are flowing
                        // when it begins; recording is set on the UI thread, where onPause and
                        // resetCountDown read it.
                        captureSession = cameraCaptureSession
                        startRepeatingPreview()
                        runOnUiThread {
                            recording = true
                            mediaRecorder?.start()
                        }
                    }

                    override fun onConfigureFailed(
                        cameraCaptureSession: CameraCaptureSession
                    ) {
                        showToast("Failed")
                    }
                },
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            // Errors, including an IOException from preparing the recorder, are only logged; the
            // countdown keeps running.
            Log.e(logTag, e.toString())
        } catch (e: IOException) {
            Log.e(logTag, e.toString())
        }
    }

    /**
     * Stop the MediaRecorder to save video.
     */
    private fun stopRecording() {
        try {
            // Cleared before stop so the flag is false even if stop throws; MediaRecorder.stop
            // throws a RuntimeException when no valid data was recorded.
            recording = false
            // Stop recording
            mediaRecorder?.also {
                it.stop()
                // reset returns the recorder to its initial state, so it can be prepared again
                // without creating a new one.
                it.reset()
            }

            topVerifyTips.setText(R.string.hello_face_data_film_end)
        } catch (e: Throwable) {
            Log.i("xxxx,", "stopRecordingVideo error is ${e.message}")
        }
    }

    /**
     * Only landscape rotations get a matrix; for 0 or 180 the identity matrix is set, clearing any
     * earlier transform.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            // Scales to fill, e.g. a 1920x1080 view with a 1280x720 preview at ROTATION_90 gives
            // max(1080/720, 1920/1280) = 1.5, then 90*(1-2) = -90 degrees; ROTATION_270 (3) gives
            // +90.
            val scale = max(
                viewHeight.toFloat() / previewSize.height,
                viewWidth.toFloat() / previewSize.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * Delivered on backgroundHandler because openCamera passes that handler; UI work is posted
     * with runOnUiThread.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(cameraDevice: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            this@HelloFaceVerifyActP.cameraDevice = cameraDevice
            // The session is started before the permit is released, so a waiting closeCamera sees
            // the stored device and closes it.
            createPreviewSession()
            cameraLock.release()
            runOnUiThread { configureTransform(textureView.width, textureView.height) }
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            // The device is closed and cleared with no reopen; the next onResume or start tap
            // opens it again.
            cameraLock.release()
            cameraDevice.close()
            this@HelloFaceVerifyActP.cameraDevice = null
        }

        override fun onError(
            cameraDevice: CameraDevice,
            error: Int
        ) {
            try {
                // Only the max-cameras error shows a toast; every error closes the device and
                // schedules a reopen after 1000 ms.
                if(error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                    showToast("正重新打开相机...请耐心等待")
                }
                cameraLock.release()
                cameraDevice.close()
                this@HelloFaceVerifyActP.cameraDevice = null
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000L)

                    // Each retry uses up one unit of the shared retryCount budget.
                    if (retryCount > 0) {
                        retryCount -= 1
                        openCameraWhenAvailable()
                    }
                }
            } catch (e: Throwable) {
                Log.i("xxxx,", "90 e is ${e.message}")
            }
        }
    }

    /**
     * Reopen budget for onError only: it starts at 100, is decremented per retry and is never
     * reset, so after 100 errors the camera is no longer reopened.
     */
    private var retryCount = 100

    /**
     * Installed by openCameraWhenAvailable when the texture isn't ready yet; the camera opens with
     * the texture's size once it becomes available.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(
            texture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(
            texture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // ignore
        }

        // Returning true tells TextureView to release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture) = true

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            // ignored
        }

    }

    private fun showRetainDialog() {
        // The helmet dialog is dismissed first, so at most one dialog field is set.
        helmetDialog?.dismiss()
        helmetDialog = null

        hideStartFilmButton()
        resetCountDown()

        retainDialog = RetainVerifyDialog()
        retainDialog?.setClickListener(object : OnRetainVerifyDialogClickListener {
            override fun onLeave() {
                retainDialog = null

                // Leaving passes a null code, which is reported as a cancel.
                finishWithStatus(null)
            }

            override fun onRetry() {
                retainDialog = null

                // Restarts the countdown, which reopens the camera that resetVerification closed
                // below.
                startVerifyCountDown()
            }
        })

        retainDialog?.show(
            supportFragmentManager,
            "showRetainVerifyDialog"
        )

        previewShadowRegion.visibility = View.GONE
        // Runs after the dialog is shown, so the camera and background thread stay released while
        // the user decides.
        resetVerification()
    }

    private fun showHelmetVerifyFailedDialog(verifyErrorCode: Int? = null) {
        // Mirrors showRetainDialog: the other dialog is dismissed, any countdown and recording
        // stop, and the camera is released after showing.
        retainDialog?.dismiss()
        retainDialog = null

        hideStartFilmButton()
        resetCountDown()

        helmetDialog = HelmetVerifyFailedDialog(extInfo?.helmetVerifyFailedImg)
        helmetDialog?.setClickListener(object : OnHelmetVerifyFailedDialogClickListener {
            override fun onRetry() {
                helmetDialog = null

                // onRetry ends the activity with the failure status, while onCancel below films
                // again.
                finishWithStatus(verifyErrorCode)
            }

            override fun onCancel() {
                helmetDialog = null

                startVerifyCountDown()
            }
        })

        helmetDialog?.show(
            supportFragmentManager,
            "showHelmetVerifyFailedDialog"
        )

        previewShadowRegion.visibility = View.GONE
        resetVerification()
    }

    private fun hideStartFilmButton() {
        val startFilm: View = findViewById(R.id.tv_start_film)
        startFilm.visibility = View.GONE
    }

    private fun showStartFilmButton() {
        val startFilm: View = findViewById(R.id.tv_start_film)
        startFilm.visibility = View.VISIBLE
    }

    private fun resetCountDown() {
        // The timer is cancelled first so its onFinish cannot fire and submit a partly recorded
        // video.
        countDownTimer?.cancel()
        countDownTimer = null

        // stopRecording is called only while recording, which avoids stopping a recorder that
        // never started.
        if (recording) {
            // 录制中状态
            stopRecording()
        }
    }

    private fun showLoadingState() {
        previewShadowRegion.visibility = View.VISIBLE

        val progressBar: View = findViewById(R.id.bar_loading)
        val verifySucceed: View = findViewById(R.id.iv_verify_succeed)

        progressBar.visibility = View.VISIBLE
        verifySucceed.visibility = View.GONE
    }

    private fun resetVerification() {
        // The camera is closed before the background thread stops, while backgroundHandler still
        // exists.
        closeCamera()

        stopBackgroundThread()
    }

    private fun openCameraWhenAvailable() {
        // Either opens now with the current size or defers to surfaceTextureListener, which opens
        // once the texture exists.
        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    private fun isNoDialogShowing(): Boolean {
        // True only when neither dialog field is set and the permission dialog is absent or
        // hidden.
        return if (retainDialog != null || helmetDialog != null) {
            false
        } else {
            permissionDialog?.isShowing != true
        }
    }

    /**
     * One permit, taken by openCamera and closeCamera and released by stateCallback, the catch
     * blocks or closeCamera's finally.
     */
    private val cameraLock = Semaphore(1)

    companion object {

        // Intent extra keys a caller sets when starting this activity; initExtras reads all six.
        const val EXTRA_TRANSACTION_ID = "request_transactionId"
        const val EXTRA_RSA_PUBLIC_KEY = "rsa_public_key"
        const val EXTRA_VERIFY_TYPE = "face_verify_type"
        const val EXTRA_VERIFY_EXT = "face_verify_ext"

        const val EXTRA_BASE_NET_JSON = "base_net_json"
        const val EXTRA_ENV_TAG = "env_tag"
    }
}
