/*
 * Configures a camera capture screen from a CameraParam. applyCameraParam stores the capture type,
 * switches the mask and gallery on or off, and picks the tip text for that type. It then lets the
 * optional showFrame and showAlbum flags override those switches, and it stores cropRatio.
 * getOverlayPosition and getGuideBitmap later read the stored type, so applyCameraParam has to run
 * before either of them gives a usable result.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Spanned
import android.text.SpannedString
import com.cytavel.majia.R
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.repo.model.camera.CameraParam

class CapturePresenterImpl(
        context: Context,
        view: CapturePresenter.View
) : CaptureBasePresenter(context, view) {

    /**
     * The type is assigned first because the overlay and guide-bitmap getters read it later. Types
     * "1" to "4" differ only in their tip string. A type outside "1" to "6" leaves the view
     * exactly as it was.
     */
    override fun applyCameraParam(params: CameraParam) {
        type = params.type
        when (params.type) {
            "1" -> {//驾驶证正面
                view.setCarMaskVisible(true)
                view.setGalleryVisible(false)
                view.showPhotoTip()
                val head = getTipText("1")
                view.showTip(head)
            }
            "2" -> {//驾驶证反面
                view.setCarMaskVisible(true)
                view.setGalleryVisible(false)
                view.showPhotoTip()
                val back = getTipText("2")
                view.showTip(back)
            }
            "3" -> {//车辆行驶证正面
                view.setCarMaskVisible(true)
                view.setGalleryVisible(false)
                view.showPhotoTip()
                val text = getTipText("3")
                view.showTip(text)
            }
            "4" -> {//车辆行驶证反面
                view.setCarMaskVisible(true)
                view.setGalleryVisible(false)
                view.showPhotoTip()
                val text = getTipText("4")
                view.showTip(text)
            }
            "5" -> {//拍摄车辆
                view.setCarMaskVisible(false)
                view.setGalleryVisible(true)
                view.showCarTipOnly()
                val text = getTipText("5")
                view.showCarTip(text)
            }
            "6" -> {
                view.setCarMaskVisible(true)
                view.setGalleryVisible(true)
                view.showPhotoTip()
                // A null registerDescribe shows an empty tip instead of failing.
                val identity = params.registerDescribe ?: ""
                view.showTip(SpannedString.valueOf(identity))
            }
        }

        // These flags are applied after the when, so they win over its defaults. For example, type
        // "5" with showFrame "1" ends with the mask visible. Any non-null value other than "1"
        // hides the mask or gallery, and null keeps the per-type choice.
        showFrame = params.showFrame
        showFrame?.let {
            view.setCarMaskVisible(it == "1")
        }

        showAlbum = params.showAlbum
        showAlbum?.let {
            view.setGalleryVisible(it == "1")
        }

        cropRatio = params.cropRatio
    }

    /**
     * Type "6" and unknown types fall to the else branch, which is why type "6" builds its tip
     * text separately.
     */
    private fun getTipText(type: String): Spanned {
        val string = when (type) {
            "1" -> getString(R.string.hitch_capture_camera_license_tip)
            "2" -> getString(R.string.hitch_capture_camera_license_tip2)
            "3" -> getString(R.string.hitch_capture_camera_license_tip3)
            "4" -> getString(R.string.hitch_capture_camera_license_tip4)
            "5" -> getString(R.string.hitch_capture_camera_car_tip)
            else -> ""
        }
        return SpannedString.valueOf(string)
    }

    /**
     * The overlay position is a fraction of the screen size, truncated by toInt. For type "1" on a
     * 1080x1920 screen, 1080*0.36=388.8 gives 388 and 1920*0.555=1065.6 gives 1065. For other
     * types the else branch returns (-1, -1) straight out of the method.
     */
    override fun getOverlayPosition(): Pair<Int, Int> {
        val (widthRatio, heightRatio) = when (type) {
            "1" -> 0.36f to 0.555f
            "2" -> 0.523f to 0.262f
            "3" -> 0.232f to 0.615f
            "4" -> 0.285f to 0.261f
            "5" -> 0.136f to 0.161f
            else -> return -1 to -1
        }
        return (screenWidth * widthRatio).toInt() to (screenHeight * heightRatio).toInt()
    }

    /**
     * A new Bitmap is decoded from resources on every call. Type "6" and unknown types return
     * null.
     */
    override fun getGuideBitmap(): Bitmap? {
        val bitmap = when (type) {
            "1" -> BitmapFactory.decodeResource(context.resources, R.drawable.hitch_camera_driver_head)
            "2" -> BitmapFactory.decodeResource(context.resources, R.drawable.hitch_camera_driver_back)
            "3" -> BitmapFactory.decodeResource(context.resources, R.drawable.hitch_camera_driver_license)
            "4" -> BitmapFactory.decodeResource(context.resources, R.drawable.hitch_camera_driver_car_license)
            "5" -> BitmapFactory.decodeResource(context.resources, R.drawable.hitch_camera_driver_car)
            else -> return null
        }
        return bitmap
    }
}
