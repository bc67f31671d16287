/*
 * Configures the capture screen for each document type. applyCameraParam maps the parsed
 * parameters to mask and gallery visibility, tip text, frame and album flags and crop ratio, and
 * it stores type, which every other method switches on. It always turns compression off, so the
 * base class's processCapture saves and reports the decoded JPEG directly. getGuideBitmap,
 * getTipSpanned, getOverlayPosition and getCaptureMode map the type codes to a drawable, a string,
 * screen coordinates and a mode code.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import com.cytavel.magiccube.utils.hasContent
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.dpToPx
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.repo.model.camera.CameraParam

open class CaptureNewPresenterImpl(context: Context, view: CapturePresenter.View) :
    CaptureBasePresenter(context, view) {

    /**
     * Runs after the base class has stored params as cameraParam, so setting notCompress here
     * changes that same object and makes processCapture skip Luban.
     */
    override fun applyCameraParam(params: CameraParam) {
        params.notCompress = true
        type = params.type
        // Type sets the default visibility first; a non-null showFrame or showAlbum below
        // overrides it, with ON_CODE meaning visible and any other value hidden.
        when (params.type) {
            CaptureBasePresenter.TYPE_1, CaptureBasePresenter.TYPE_2,
            CaptureBasePresenter.TYPE_3, CaptureBasePresenter.TYPE_4,
            CaptureBasePresenter.TYPE_6_ALIAS -> {
                view.setCarMaskVisible(true)
                view.setGalleryVisible(false)
            }
            CaptureBasePresenter.TYPE_5 -> {
                view.setCarMaskVisible(false)
                view.setGalleryVisible(true)
            }
        }
        view.showCarTipOnly()
        // A registerDescribe with content replaces the built-in tip for the type.
        val registerDescribe: String? =
            if (params.registerDescribe.hasContent()) {
                params.registerDescribe
            } else {
                null
            }
        if (registerDescribe != null) {
            view.showTip(SpannedString.valueOf(registerDescribe))
        } else {
            view.showTip(getTipSpanned(params.type))
        }
        showFrame = params.showFrame
        showFrame?.let {
            view.setCarMaskVisible(CaptureBasePresenter.ON_CODE == it)
        }
        showAlbum = params.showAlbum
        showAlbum?.let {
            view.setGalleryVisible(CaptureBasePresenter.ON_CODE == it)
        }
        cropRatio = params.cropRatio
    }

    override fun getGuideBitmap(): Bitmap? {
        // Vehicle types 3 and 4 get no guide image.
        if (cameraParam?.vehicleType == 3 || cameraParam?.vehicleType == 4) {
            return null
        }

        var guideRes: Int = -1
        when (type) {
            CaptureBasePresenter.TYPE_1 ->
                guideRes = R.drawable.hitch_camera_driver_head
            CaptureBasePresenter.TYPE_2 ->
                guideRes = R.drawable.hitch_camera_driver_back
            CaptureBasePresenter.TYPE_3 ->
                guideRes = R.drawable.hitch_camera_driver_license_blue
            CaptureBasePresenter.TYPE_4 ->
                guideRes = R.drawable.hitch_camera_driver_car_license_blue
            CaptureBasePresenter.TYPE_6 ->
                guideRes = R.drawable.hitch_camera_driver_car_license_back_blue
            else -> {
            }
        }

        var guideBitmap: Bitmap? = null
        // TYPE_5 and unknown types keep -1, so nothing is decoded and null is returned.
        if (guideRes > 0) {
            guideBitmap = BitmapFactory.decodeResource(context.resources, guideRes)
        }

        // The TYPE_6 height is capped at 0.55 of the preview width, for example 576 px for a 1048
        // px preview, and the drawable keeps its width.
        if (type == CaptureBasePresenter.TYPE_6 && guideBitmap != null) {
            val minHeight = getPreviewWidth() * 0.55
            if (guideBitmap.height > minHeight) {
                guideBitmap = Bitmap.createScaledBitmap(
                    guideBitmap, guideBitmap.width, minHeight.toInt(),
                    false)
            }
        }

        return guideBitmap
    }

    /**
     * Only TYPE_5 text is parsed as HTML; unknown types yield an empty tip.
     */
    open fun getTipSpanned(type: String): Spanned {
        val text: CharSequence
        when (type) {
            CaptureBasePresenter.TYPE_1 ->                 text = getString(R.string.hitch_capture_camera_license_tip)
            CaptureBasePresenter.TYPE_2 ->                 text = getString(R.string.hitch_capture_camera_license_tip2)
            CaptureBasePresenter.TYPE_3 ->                 text = getString(R.string.hitch_camera_new_license_tip3)
            CaptureBasePresenter.TYPE_4 ->                 text = getString(R.string.hitch_camera_new_license_tip4)
            CaptureBasePresenter.TYPE_5 ->                 text = Html.fromHtml(getString(R.string.hitch_camera_new_car_tip))
            CaptureBasePresenter.TYPE_6 ->                 text = getString(R.string.hitch_camera_new_driving_license_tip)
            else -> text = ""
        }
        return SpannedString.valueOf(text)
    }

    /**
     * Coordinates are fractions of screen width and height; types without a case return (-1, -1).
     */
    override fun getOverlayPosition(): Pair<Int, Int> {
        var x = -1
        var y = -1
        when (type) {
            CaptureBasePresenter.TYPE_1 -> {
                x = (0.36f * getScreenWidth()).toInt()
                y = (0.555f * getScreenHeight()).toInt()
            }
            CaptureBasePresenter.TYPE_2 -> {
                x = (0.523f * getScreenWidth()).toInt()
                y = (0.262f * getScreenHeight()).toInt()
            }
            CaptureBasePresenter.TYPE_3 -> {
                x = (0.182f * getScreenWidth()).toInt()
                y = (0.615f * getScreenHeight()).toInt()
            }
            CaptureBasePresenter.TYPE_4 -> {
                x = (0.182f * getScreenWidth()).toInt()
                y = (0.261F * getScreenHeight()).toInt()
            }
            CaptureBasePresenter.TYPE_5 -> {
                x = (0.136f * getScreenWidth()).toInt()
                y = (0.161f * getScreenHeight()).toInt()
            }
            // TYPE_6 is placed relative to the centred preview. On 1080x1920 with a 1048x662
            // preview, x is 13 dp plus (1080-662)/2 = 209, and y is (1920-1048)/2 = 436 plus 434
            // (0.415 of 1048), giving 870.
            CaptureBasePresenter.TYPE_6 -> {
                x = 13.dpToPx() + (getScreenWidth() - getPreviewHeight()) / 2
                y = (getScreenHeight() - getPreviewWidth()) / 2 + (getPreviewWidth() * 0.415).toInt()
            }
        }
        return Pair(x, y)
    }

    /**
     * Replaces the base class's null with "2" for TYPE_4, "3" for TYPE_5 and "1" for every other
     * type.
     */
    override fun getCaptureMode(): String {
        when (type) {
            CaptureBasePresenter.TYPE_4 -> return "2"
            CaptureBasePresenter.TYPE_5 -> return "3"
        }
        return "1"
    }
}
