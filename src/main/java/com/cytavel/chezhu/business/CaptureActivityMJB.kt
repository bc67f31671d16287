/*
 * Shows a camera preview with a mask sized for an ID card, licence or vehicle photo, takes a
 * picture, crops it around the centre, saves it under the public DCIM Camera folder, compresses it
 * with Luban and hands the path and size back through setResult. startForResult puts a JSON
 * CameraParam and a callback id into the intent. onCreate parses them in handleIntent, and the
 * type, frame, album and ratio fields set there then drive the mask layout, hint icon, tip text
 * and crop size. The camera is the shared CameraManager.instance: it is opened in onResume and
 * after permission is granted, and released in onPause and onDestroy. Captured bytes wait in
 * photoData until the user confirms.
 */
package com.cytavel.chezhu.business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.transition.Slide
import android.transition.Visibility

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.chezhu.R
import com.cytavel.chezhu.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.cytavel.chezhu.common.DeviceUtil
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.invisible
import com.cytavel.chezhu.common.show
import com.cytavel.chezhu.common.visible
import com.cytavel.chezhu.common.VehiclePermissionDelegate
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.hitch_activity_capture.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 相机界面
 */
class CaptureActivityMJB : AppCompatActivity(),VehiclePermissionDelegate.PermissionCallback {

    /**
     * Bytes from the last capture callback, decoded later by cropImage; while empty, confirming
     * finishes the screen without a result.
     */
    var photoData: ByteArray= byteArrayOf()
    /**
     * These four are filled from CameraParam in initView and stay null when no params arrive, so
     * the size getters fall back to their default ratios.
     */
    var cameraType: String?=null
    var showFrame: String?=null
    var showAlbum: String?=null
    var cropRatio: Float?=null
    /**
     * Written as 1 or 0 under KEY_IS_ALBUM in the result; the capture path sets it to false before
     * sending.
     */
    private var isAlbum = false
    /**
     * Echoed back in the result (null becomes "") so the caller can match the reply to its
     * request.
     */
    private var callbackId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindowAnimations()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hitch_activity_capture)
        // handleIntent must run before initCamera, because the mask size, hint icon and position
        // all read cameraType and showFrame set by initView.
        checkPermission()
        handleIntent()
        initCamera()
        initClick()
    }
    private fun checkPermission(){
        VehiclePermissionDelegate(this,this).checkCameraAndStoragePermission()
    }

    override fun onUserAllowPermissions() {
        // Opens the preview at full device size once permission is granted; onResume makes the
        // same call on every resume.
        CameraManager.instance.openCamera(this,cameraSurfaceView.holder, DeviceUtil.getDeviceWidth(this), DeviceUtil.getDeviceHeight(this))
    }

    override fun onUserDenied() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish()
    }

    private fun handleIntent(){
        callbackId = intent.getStringExtra(KEY_CALLBACK_ID)
        // If parsing yields null, initView is skipped and every option keeps its null default.
        GsonUtils.fromJson(intent.getStringExtra(KEY_PARAMS), CameraParam::class.java)?.apply {
            initView(this)
        }
    }
    private fun initCamera() {
        // The preview is fixed at 90 degrees; the mask then gets the full screen size and the
        // frame size from getCameraWidth and getCameraHeight.
        CameraManager.instance.setCameraDisplayOrientation(90)
        cameraMaskView.setTotalWidth(getTotalWidth())
        cameraMaskView.setTotalHeight(getTotalHeight())
        cameraMaskView.setCameraSize(getCameraWidth(), getCameraHeight())
        // Types with no icon (vehicle, unknown or null) skip the hint icon, so its position is
        // only used for the four document types.
        getHintIcon()?.run {
            cameraMaskView.setHintIcon(
                    getHintIconPosition().first,
                    getHintIconPosition().second,
                    this
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The tip is shifted by half the screen width minus 24dp and turned 90 degrees, e.g.
        // 1080px wide at density 3 gives 540 - 72 = 468px.
        val tilt = (getTotalWidth() / 2) - DeviceUtil.dp2px(this, 24f)
        tvTip.translationX = tilt.toFloat()
        tvTip.rotation = 90f

        tvCarTip.translationX = tilt.toFloat()
        CameraManager.instance.openCamera(this,cameraSurfaceView.holder, DeviceUtil.getDeviceWidth(this), DeviceUtil.getDeviceHeight(this))
        // Reopening the camera drops the torch, so it is relit if the button is still selected;
        // onStop clears the selection, so this only applies after a pause without a stop.
        if (ivLight.isSelected) CameraManager.instance.toggleLight(true)
    }

    override fun onPause() {
        super.onPause()
        CameraManager.instance.releaseCamera()
    }

    private fun initClick() {
        tvGallery.setOnClickListener {
            openGallery()
        }
        //拍照
        ivCapture.setOnClickListener {
            takePicture()
        }
        //取消
        ivCancel.setOnClickListener {
            // Cancel restarts the preview and swaps the confirm bar back to the capture bar;
            // photoData keeps the old bytes until the next capture replaces them.
            CameraManager.instance.startPreview()
            flConfirm.gone()
            flCapture.visible()
            frameIvLight.visible()
        }
        //确认
        ivConfirm.setOnClickListener {
            confirmPicture()
        }
        ivBack.setOnClickListener {
            finish()
        }
        ivLight.setOnClickListener {
            ivLight.isSelected = !ivLight.isSelected
            CameraManager.instance.toggleLight(ivLight.isSelected)
        }
    }

    private fun takePicture() {
        CameraManager.instance.takePicture(object : OnCaptureCallback {
            // Switches to the confirm controls and stores the bytes that confirmPicture will crop.
            override fun onPictureToken(data: ByteArray) {
                flConfirm.visible()
                flCapture.gone()
                frameIvLight.gone()
                photoData = data
            }
        })
    }

    private fun showCameraTip(tip: Spanned) {
        tvTip.text = tip
    }
    private fun showCameraCarTip(tip: Spanned) {
        tvCarTip.text = tip
    }
    private fun showCameraCarTipView(){
        tvTip.invisible()
        tvCarTip.visible()
    }
    private fun showCameraTipView(){
        tvTip.visible()
        tvCarTip.invisible()
    }

    /**
     * The framed mask and the vehicle mask are shown as opposites, never together.
     */
    private fun showCameraFrame(showFrame: Boolean) {
        cameraMaskView.showFrame(showFrame)
        llCarMask.show(!showFrame)
    }

    private fun showCameraAlbumEntrance(showAlbum: Boolean) {
        tvGallery.show(showAlbum)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        // Clearing the selection here stops onResume from switching the torch back on after the
        // screen was stopped.
        ivLight.isSelected = false
    }
    override fun onDestroy() {
        super.onDestroy()
        CameraManager.instance.releaseCamera()
    }
    private fun initView(params: CameraParam) {
        cameraType = params.type
        // The type sets default frame and album visibility; unknown types leave the layout's own
        // defaults.
        when (params.type) {
            TYPE_IDENTIFICATION_FRONT, TYPE_IDENTIFICATION_BACK,
            TYPE_DRIVER_LICENSE, TYPE_DRIVING_LICENSE -> {
                showCameraFrame(true)
                showCameraAlbumEntrance(false)
            }
            TYPE_CAR -> {
                showCameraFrame(false)
                showCameraAlbumEntrance(true)
            }
        }
        showCameraTipView()
        showCameraTip(getTips(params.type))
        showFrame = params.showFrame
        // An explicit showFrame or showAlbum value overrides the type defaults, and any value
        // other than "1" hides the element.
        showFrame?.run {
            showCameraFrame(SHOW_FRAME == this)
        }
        showAlbum = params.showAlbum
        showAlbum?.run {
            showCameraAlbumEntrance(SHOW_ALBUM == this)
        }
        cropRatio = params.cropRatio
    }

    /**
     * 获取提示图标
     */
    private fun getHintIcon(): Bitmap? {
        // Unknown types map to -1, which the next step turns into null, so only the four document
        // types decode an icon bitmap.
        val deviceIcon = cameraType?.let {
            when (it) {
                TYPE_IDENTIFICATION_FRONT -> R.drawable.hitch_camera_driver_head
                TYPE_IDENTIFICATION_BACK -> R.drawable.hitch_camera_driver_back
                TYPE_DRIVER_LICENSE -> R.drawable.hitch_camera_driver_license_blue
                TYPE_DRIVING_LICENSE -> R.drawable.hitch_camera_driver_car_license_blue
                else -> -1
            }
        }?.let {
            if (it > 0) it else null
        }
        return deviceIcon?.let {
            BitmapFactory.decodeResource(resources, it)
        }
    }

    /**
     * Positions are fractions of the screen, e.g. ID front on 1080x2340 gives x = 388 and y =
     * 1298; a null or unknown type returns (-1, -1).
     */
    private fun getHintIconPosition(): Pair<Int, Int> {
        var x: Int = -1
        var y: Int = -1
        cameraType?.let {
            when (it) {
                TYPE_IDENTIFICATION_FRONT -> {
                    x = (getTotalWidth() * 0.360f).toInt()
                    y = (getTotalHeight() * 0.555f).toInt()
                }
                TYPE_IDENTIFICATION_BACK -> {
                    x = (getTotalWidth() * 0.523f).toInt()
                    y = (getTotalHeight() * 0.262f).toInt()
                }
                TYPE_DRIVER_LICENSE -> {
                    x = (getTotalWidth() * 0.182f).toInt()
                    y = (getTotalHeight() * 0.615f).toInt()
                }
                TYPE_DRIVING_LICENSE -> {
                    x = (getTotalWidth() * 0.182f).toInt()
                    y = (getTotalHeight() * 0.261f).toInt()
                }
                TYPE_CAR -> {
                    x = (getTotalWidth() * 0.136f).toInt()
                    y = (getTotalHeight() * 0.161f).toInt()
                }
            }
        }
        return Pair<Int, Int>(x, y)
    }

    /**
     * 获取提示语
     */
    private fun getTips(type: String): Spanned {
        // Only the vehicle tip is parsed as HTML so its markup is kept; the other tips are plain
        // strings and unknown types get an empty tip.
        var tipStr = when (type) {
            TYPE_IDENTIFICATION_FRONT -> getString(R.string.hitch_capture_camera_license_tip)
            TYPE_IDENTIFICATION_BACK -> getString(R.string.hitch_capture_camera_license_tip2)
            TYPE_DRIVER_LICENSE -> getString(R.string.hitch_camera_new_license_tip3)
            TYPE_DRIVING_LICENSE -> getString(R.string.hitch_camera_new_license_tip4)
            TYPE_CAR -> Html.fromHtml(getString(R.string.hitch_camera_new_car_tip))
            else -> ""
        }
        return SpannedString.valueOf(tipStr)
    }

    private fun getCertificateType(): String {
        // Driving licence maps to "2" and vehicle to "3"; every other type, and a null type, map
        // to "1".
        cameraType?.let {
            return when (it) {
                TYPE_DRIVING_LICENSE -> "2"
                TYPE_CAR -> "3"
                else -> "1"
            }
        }
        return "1"
    }
    private fun setupWindowAnimations() {
        // From Lollipop on, reenter, return and exit use a slide from the start edge; older
        // versions fall back to the alpha animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                val transition = getWindowTransition()
                reenterTransition = transition
                returnTransition = transition

                exitTransition = transition
            }
        } else {
            overridePendingTransition(R.anim.bl_alpha_in, R.anim.bl_alpha_out)
        }

    }

    private fun getWindowTransition(): Visibility =
            Slide().apply {
                mode = Slide.MODE_IN
                slideEdge = android.view.Gravity.START
            }

    /**
     * 照片确认（1、保存并压缩；2、向页面发消息）
     */
    private fun confirmPicture() {
        // Confirming before any capture leaves nothing to save, so the screen closes without a
        // result.
        if (photoData.isEmpty()) {
            finish()
            return
        }
        var cameraHeight = getCameraHeight()
        var cameraWidth = getCameraWidth()
        val totalHeight = getTotalHeight()
        val totalWidth = getTotalWidth()
        // cropRatio can only enlarge the frame, up to the full screen: height 2340 with frame 1277
        // and ratio 0.8 gives min(2340, max(1277, 1872)) = 1872.
        cropRatio?.let {
            cameraHeight = Math.min(totalHeight, Math.max(cameraHeight, (totalHeight * it).toInt()))
            cameraWidth = Math.min(totalWidth, Math.max(cameraWidth, (totalWidth * it).toInt()))
        }
        // cameraHeight is passed as cropWidth and cameraWidth as cropHeight.
        val bitmap = cropImage(photoData, cameraHeight, cameraWidth)
        bitmap?.run {
            // The file is DCIM/Camera/IMG plus a 14-digit timestamp plus .jpg; the exists check
            // catches a save that failed and deleted its file.
            val path = getCameraFileDir().path + File.separator + generateFileName()
            saveBitmapToFile(this, path)
            if (!File(path).exists()) {
                finish()
                return@run
            }
            compressFile(this, path)
        }
    }

    private fun compressFile(bitmap: Bitmap, filePath: String) {
        val localMedia = LocalMedia()
        localMedia.path = filePath
        // Luban writes the compressed copy into the same folder, and onSuccess renames it over the
        // original so the returned path points at compressed data when the rename succeeds.
        Luban.with(this)
                .loadLocalMedia(arrayListOf(localMedia))
                .setTargetDir(getCameraFileDir().path)
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(localMedia: MutableList<LocalMedia>?) {
                        if (localMedia.isNullOrEmpty()) {
                            finish()
                            return
                        }
                        val compressPath = localMedia[0].compressPath
                        val compressFile = File(compressPath)
                        val originalFile = File(filePath)
                        val handleResult = compressFile.renameTo(originalFile)
                        sendBroadcast(
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(if (handleResult) originalFile else compressFile))
                        )
                        isAlbum = false
                        // The reported path is always filePath, and width and height come from the
                        // cropped bitmap, not from the compressed file.
                        sendDataToHtml(filePath, bitmap.width, bitmap.height)
                    }

                    override fun onStart() {

                    }

                    override fun onError(e: Throwable?) {
                        // A compression error closes the screen without a result, leaving the
                        // uncompressed JPEG on disk.
                        finish()
                    }

                }).launch()
    }

    private fun sendDataToHtml(filePath: String, width: Int, height: Int) {
        val intent = Intent()
        intent.putExtra(KEY_PATH, filePath)
        intent.putExtra(KEY_CALLBACK_ID, callbackId ?: "")
        intent.putExtra(KEY_WIDTH, width)
        intent.putExtra(KEY_HEIGHT, height)
        intent.putExtra(KEY_IS_ALBUM, if (isAlbum) 1 else 0)
        // The keys match those read by the caller of startForResult; finish follows at once so the
        // result is delivered.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getCameraFileDir(): File {
        // Uses the shared public DCIM folder and creates its Camera subfolder on first use.
        val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val doorLockingDir = File(dcimDir, "Camera")
        if (!doorLockingDir.exists()) {
            doorLockingDir.mkdir()//如果不存在就建立这个目录
        }
        return doorLockingDir
    }

    private fun generateFileName(): String {
        // The timestamp resolves only to the second, so two saves within one second get the same
        // name and the second overwrites the first.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).let { it.format(Date()) }
        return "IMG${dateFormat}.jpg"
    }

    /**
     * 打开相册
     */
    private fun openGallery() {
        // Single-image picker with cropping and compression, returning under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compress(true)
                .glideOverride(160,160)
                .isGif(false)
                .isCamera(false)
                .enableCrop(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .previewEggs(false)
                .minimumCompressSize(1000)
                .forActivityResult(PictureConfig.CHOOSE_REQUEST, PictureSelectorActivity::class.java)
    }

    private fun getTotalHeight(): Int {
        return DeviceUtil.getDeviceHeight(this)
    }

    private fun getTotalWidth(): Int {
        return DeviceUtil.getDeviceWidth(this)
    }

    private fun getCameraHeight(): Int {
        // The frame height is 54.6% of the screen, except a vehicle shot with no frame, which uses
        // 78%; e.g. 2340 gives 1277 or 1825.
        return if (SHOW_FRAME == showFrame) {
            (getTotalHeight() * 0.546f).toInt()
        } else if (TYPE_CAR == cameraType) {//车辆拍照高比例
            (getTotalHeight() * 0.78f).toInt()
        } else {
            (getTotalHeight() * 0.546f).toInt()
        }
    }

    private fun getCameraWidth(): Int {
        // The frame width is 63.2% of the frame height (1277 gives 807), except a vehicle shot
        // with no frame, which spans the full screen width.
        return if (SHOW_FRAME == showFrame) {
            (getCameraHeight() * 0.632f).toInt()
        } else if (TYPE_CAR == cameraType) {
            getTotalWidth()
        } else {
            (getCameraHeight() * 0.632f).toInt()
        }
    }

    /**
     * Writes at JPEG quality 100. On an IOException the file is deleted, so no partial file is
     * left behind.
     */
    fun saveBitmapToFile(bitmap: Bitmap, filePath: String) {
        val file = File(filePath)
        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
        } catch (e: IOException) {
            //写入失败时删除文件
            file.delete()
        } finally {
            // The stream is closed on both success and failure; an IOException thrown by close
            // itself is not caught.
            stream?.close()
        }
    }

    /**
     * Returns the folder if it already exists as a directory, or null if a plain file has that
     * name or mkdir fails; it creates only one level.
     */
    fun createDir(baseDir: File, name: String): File? {
        val file = File(baseDir, name)
        return if (file.exists()) {
            if (file.isDirectory) {
                file
            } else {
                null
            }
        } else {
            if (file.mkdir()) {
                file
            } else {
                null
            }
        }
    }

    @Throws(IOException::class)
    fun createFile(dir: File, name: String): File? {
        val file = File(dir, name)
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return if (file.createNewFile()) {
            file
        } else {
            null
        }
    }


    fun cropImage(data: ByteArray, cropWidth: Int, cropHeight: Int): Bitmap? {
        // Bytes that can't be decoded give null, which confirmPicture treats as nothing to save.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return null
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // A zero crop size means no crop, and the whole decoded bitmap is returned.
        if (cropWidth == 0 || cropHeight == 0) {
            return bitmap
        }
        // Centre crop that keeps the full length on any axis where the crop is larger: a 4000x3000
        // bitmap with a 3500x3200 crop gives x = 250, y = 0, 3500x3000.
        if (cropWidth < bitmapWidth || cropHeight < bitmapHeight) {
            val marginFromLeft = (bitmapWidth - cropWidth) / 2
            val marginFromTop = (bitmapHeight - cropHeight) / 2
            val x = if (marginFromLeft < 0) 0 else marginFromLeft
            val y = if (marginFromTop < 0) 0 else marginFromTop
            val width = if (marginFromLeft < 0) bitmapWidth else cropWidth
            val height = if (marginFromTop < 0) bitmapHeight else cropHeight
            return Bitmap.createBitmap(bitmap, x, y, width, height)
        }
        return bitmap
    }
    companion object {
        /**
         * These keys name the extras in both the launching intent and the returned result.
         */
        private const val KEY_IS_ALBUM = "isAlbum"
        private const val KEY_PATH = "path"
        private const val KEY_CALLBACK_ID = "callbackId"
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_PARAMS = "params"
        private val KEY_FIRST_REQUEST_PERMISSION = "hitch_key_first_request_camera_sdcard"


        //没用到隐藏
        const val HIDE_FRAME = "0"
        //框显示
        const val SHOW_FRAME = "1"
        //隐藏相册
        const val HIDE_ALBUM = "0"
        //显示相册
        const val SHOW_ALBUM = "1"
        //身份证正面
        const val TYPE_IDENTIFICATION_FRONT = "1"
        //身份证反面
        const val TYPE_IDENTIFICATION_BACK = "2"
        //驾驶证
        const val TYPE_DRIVER_LICENSE = "3"
        //行驶证
        const val TYPE_DRIVING_LICENSE = "4"
        //车辆
        const val TYPE_CAR = "5"
        //都没有站位的时候用
        const val TYPE_CAMERA_DEFAULT="6"

        /**
         * Starts without params or a callback id, so initView never runs and no result is
         * expected.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CaptureActivityMJB::class.java))
        }

        /**
         * params must be CameraParam JSON; requestCode comes back with the result in the calling
         * activity.
         */
        fun startForResult(context: Activity, requestCode: Int, params:String, callbackId: String? = null) {
            val intent = Intent(context, CaptureActivityMJB::class.java)
            intent.putExtra(KEY_PARAMS, params)
            intent.putExtra(KEY_CALLBACK_ID, callbackId)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
