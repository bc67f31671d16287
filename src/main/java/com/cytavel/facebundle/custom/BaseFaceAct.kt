/*
 * Base activity for face-capture screens: it holds the camera and recorder state that subclasses
 * fill in, runs the runtime permission flow, and configures a MediaRecorder for an MPEG-4 H.264
 * clip. Subclasses are expected to call startBackgroundThread before using backgroundHandler for
 * camera work, to set videoSize, sensorOrientation and mediaRecorder before prepareMediaRecorder,
 * and to stop the thread when done. A failed permission check ends in the abstract
 * onPermissionDenied, whether it comes from the system request or from the return after the
 * settings screen, and a granted result dismisses permissionDialog. Toasts are routed to the UI
 * thread so camera callbacks can raise them.
 */
package com.cytavel.facebundle.custom

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.cytavel.facebundle.custom.widget.AutoFitTextureView
import com.cytavel.facebundle.custom.widget.RoundView
import com.cytavel.majia.R
import com.cytavel.security.widget.showPermissionConfirmDialog
import com.yanzhenjie.permission.AndPermission
import java.io.File
import java.util.Collections
import java.util.LinkedList

abstract class BaseFaceAct : FragmentActivity() {
    /**
     * Called whenever a permission check fails, both from onRequestPermissionsResult and after
     * returning from the settings screen.
     */
    protected abstract fun onPermissionDenied()

    protected val logTag = "BaseFaceAct,xxxx"

    /**
     * Must be assigned before prepareMediaRecorder, which reads its width and height without a
     * check.
     */
    protected lateinit var videoSize: Size
    protected lateinit var textureView: AutoFitTextureView
    protected lateinit var circlePreview: RoundView

    /**
     * Created by startBackgroundThread and cleared only after stopBackgroundThread has joined it.
     */
    private var backgroundThread: HandlerThread? = null
    protected var backgroundHandler: Handler? = null


    protected var recording = false
    /**
     * Filled on the first prepareMediaRecorder call and kept afterwards, so later recordings write
     * to the same path.
     */
    protected var outputFilePath: String? = null
    protected var mediaRecorder: MediaRecorder? = null
    protected var captureSession: CameraCaptureSession? = null
    protected var cameraDevice: CameraDevice? = null

    /**
     * Rotation of the camera sensor in degrees; only 90 and 270 produce an orientation hint in
     * prepareMediaRecorder.
     */
    protected var sensorOrientation = 0
    private val orientation90 = 90
    private val orientation270 = 270
    open fun onRecordingStopped() {
    }


    protected var permissionDialog: Dialog? = null

    // 屏幕旋转角度对应的录制方向
    private val hintMap90: SparseIntArray = SparseIntArray().apply {
        // Each entry maps a display rotation constant to the degrees passed to setOrientationHint,
        // e.g. ROTATION_90 gives 0.
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }
    /**
     * Same mapping for a sensor mounted at 270 degrees; each value is 180 degrees off the other
     * table, e.g. ROTATION_0 gives 270 here and 90 there.
     */
    private val hintMap270: SparseIntArray = SparseIntArray().apply {
        append(Surface.ROTATION_0, 270)
        append(Surface.ROTATION_90, 180)
        append(Surface.ROTATION_180, 90)
        append(Surface.ROTATION_270, 0)
    }

    /**
     * Fixed suffix, so every call to createVideoFilePath targets the same file name.
     */
    private val videoFileName = "_FACE_BIO_AUTH.mp4"

    /**
     * 删除旧的视频文件并返回新的视频路径
     */
    private fun createVideoFilePath(context: Context?): String {
        // With an external files directory, any earlier file at that name is deleted and its
        // absolute path returned; when the directory is null, only the bare relative name is
        // returned.
        var filePath = "1+$videoFileName"
        val dir: File? = context?.getExternalFilesDir(null)
        val file = File(dir, filePath)
        if (file.exists()) {
            file.delete()
        }
        if (dir != null) {
            filePath = file.absolutePath
        }
        return filePath
    }

    /**
     * 优先选择宽高都在 480~1079 之间的尺寸，其次是 720 的尺寸
     */
    protected fun chooseVideoSize(choices: Array<Size>): Size {
        // The first option with both sides in 480..1079 is returned at once. Otherwise options
        // with a 720 side and the other side up to 1280 go to the front of bigEnough and all
        // others to the back. Example: for [1920x1080, 1280x720, 720x480], 1920x1080 goes to the
        // back, 1280x720 to the front, and 720x480 is returned by the first branch; without
        // 720x480 the result is 1280x720.
        if (choices.isNotEmpty()) {
            val bigEnough = LinkedList<Size>()
            for (option in choices) {
                if (option.width >= 480 && option.width < 1080 && option.height >= 480 && option.height < 1080) {
                    return option
                } else if (option.width == 720 && option.height <= 1280 || option.height == 720 && option.width <= 1280) {
                    bigEnough.addFirst(option)
                } else {
                    bigEnough.addLast(option)
                }
            }
            if (bigEnough.isNotEmpty()) {
                return bigEnough[0]
            }
        }
        return choices[0]
    }

    private fun retryPermissionCheck() {
        // Runs through AndPermission's onComeback when the user returns from settings; a full
        // grant dismisses and forgets the dialog so showPermissionDialog can build a fresh one
        // later.
        if (hasPermissions(Constants.permissions())) {
            permissionDialog?.dismiss()
            permissionDialog = null
        } else {
            onPermissionDenied()
        }
    }

    private fun onPermissionButtonClick(view: View?) {
        // Sends the user to the permission settings screen through AndPermission; on return,
        // retryPermissionCheck reads the grants again.
        AndPermission.with(this@BaseFaceAct)
            .runtime()
            .setting()
            .onComeback { retryPermissionCheck() }
            .start()
    }

    protected fun hasPermissions(permissions: Array<String>): Boolean {
        // Returns false at the first permission that is not granted; an empty array yields true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private var toast: Toast? = null

    private fun displayToast(text: String) {
        // A single Toast is reused: the one on screen is cancelled and its text replaced, so rapid
        // messages replace each other instead of queueing.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        } else {
            toast?.cancel()
            toast?.setText(text)
        }
        toast?.show()
    }

    protected open fun showToast(text: String) {
        // Posts to the UI thread so it can be called from backgroundHandler callbacks.
        runOnUiThread() {
            displayToast(text)
        }
    }

    protected fun requestCameraPermissions() {
        // The answer arrives in onRequestPermissionsResult under the same request code.
        ActivityCompat.requestPermissions(this, Constants.permissions(), Constants.requestCode())
    }

    protected fun showPermissionDialog() {
        // A new dialog is created only when none exists or the previous one is no longer showing,
        // so dialogs do not stack; its button callback leads to onPermissionButtonClick.
        if (permissionDialog == null || permissionDialog?.isShowing == false) {
            permissionDialog = showPermissionConfirmDialog(
                getString(R.string.hello_auth_face_no_permission),
                getString(R.string.hello_auth_face_ask_permission_tips),
                getString(R.string.hello_face_auth_cancel),
                getString(R.string.hello_face_auth_confirm),
                false,
                null
            ) { view -> onPermissionButtonClick(view) }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == Constants.requestCode()) {
            // Results are examined only when their count matches the requested set. The first
            // denial calls onPermissionDenied and returns, while each granted entry before it
            // dismisses permissionDialog.
            if (grantResults.size == Constants.permissions().size) {
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        onPermissionDenied()
                        return
                    } else {
                        permissionDialog?.dismiss()
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 开启子线程
     */
    protected fun startBackgroundThread() {
        // Does nothing while a thread exists; backgroundHandler is bound to the new thread's
        // looper, so work posted to it runs off the UI thread.
        if (backgroundThread == null) {
            backgroundThread = HandlerThread("CameraBackground").also { it.start() }
            backgroundThread?.looper?.let { backgroundHandler = Handler(it) }
        }
    }

    protected fun stopBackgroundThread() {
        // quitSafely lets messages already queued run, and join waits for the thread to end before
        // both references are dropped; if the join is interrupted, the references stay set.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
        }
    }

    /**
     * 视频录制设置
     */
    @Synchronized
    protected fun prepareMediaRecorder() {
        // Synchronized on the activity, so two threads cannot configure the recorder at the same
        // time.
        if (outputFilePath.isNullOrEmpty()) {
            outputFilePath = createVideoFilePath(this)
        }
        try {
            // The hint depends on the current display rotation and on the sensor mount; e.g.
            // sensor 270 with ROTATION_180 gives 90. Sensor values other than 90 or 270 leave the
            // hint unset.
            val rotation = windowManager.defaultDisplay.rotation
            when (rotation) {
                Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270  -> {
                    when (sensorOrientation) {
                        orientation90 -> {
                            mediaRecorder?.setOrientationHint(hintMap90[rotation])
                        }
                        orientation270 -> {
                            mediaRecorder?.setOrientationHint(hintMap270[rotation])
                        }
                    }
                }
            }

            // The setters run in the order MediaRecorder expects: source, then output format, then
            // file, limits, size and encoder, with prepare last. A null mediaRecorder skips the
            // whole block.
            mediaRecorder?.apply {
                setVideoSource(MediaRecorder.VideoSource.SURFACE)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setOutputFile(outputFilePath)
                setMaxFileSize(917504L)
                setVideoFrameRate(12)
                setVideoSize(videoSize.width, videoSize.height)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                prepare()
            }
        } catch (e: Throwable) {
            // Any failure resets the recorder to its idle state before rethrowing, so the caller
            // sees the original error and can configure the recorder again.
            mediaRecorder?.reset()
            throw e
        }
    }

    /**
     * 选择合适的尺寸
     * 宽高比与 aspectRatio 一致且宽高都不小于所需值的尺寸中取面积最小的，没有则取第一个
     */
    protected fun chooseOptimalSize(
        choices: Array<Size>, width: Int, height: Int, aspectRatio: Size
    ): Size {
        // The aspect test uses integer arithmetic: for aspectRatio 16x9, 1280x720 passes because
        // 1280*9/16 is 720, and it is kept when the required size is 640x360.
        val w = aspectRatio.width
        val h = aspectRatio.height
        val bigEnough = ArrayList<Size>()
        for (option in choices) {
            if (option.height == option.width * h / w
                && option.width >= width
                && option.height >= height
            ) {
                bigEnough.add(option)
            }
        }
        return if (bigEnough.isNotEmpty()) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }


    protected fun closeCaptureSession() {
        // Closing and then nulling keeps later callers from reusing a closed session.
        captureSession?.close()
        captureSession = null
    }

}
