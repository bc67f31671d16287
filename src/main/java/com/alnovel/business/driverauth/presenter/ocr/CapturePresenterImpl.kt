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

    override fun applyCameraParam(params: CameraParam) {
        type = params.type
        when (params.type) {
            "1" -> {//驾驶证正面
                view.setSubjectVisible(true)
                view.setBottomVisible(false)
                view.showHint()
                val head = getTipText("1")
                view.setTipText(head)
            }
            "2" -> {//驾驶证反面
                view.setSubjectVisible(true)
                view.setBottomVisible(false)
                view.showHint()
                val back = getTipText("2")
                view.setTipText(back)
            }
            "3" -> {//车辆行驶证正面
                view.setSubjectVisible(true)
                view.setBottomVisible(false)
                view.showHint()
                val text = getTipText("3")
                view.setTipText(text)
            }
            "4" -> {//车辆行驶证反面
                view.setSubjectVisible(true)
                view.setBottomVisible(false)
                view.showHint()
                val text = getTipText("4")
                view.setTipText(text)
            }
            "5" -> {//拍摄车辆
                view.setSubjectVisible(false)
                view.setBottomVisible(true)
                view.clearTip()
                val text = getTipText("5")
                view.setBottomText(text)
            }
            "6" -> {
                view.setSubjectVisible(true)
                view.setBottomVisible(true)
                view.showHint()
                val identity = params.subjectText ?: ""
                view.setTipText(SpannedString.valueOf(identity))
            }
        }

        setShowFrame(params.showFrame)
        showFrame?.let {
            view.setSubjectVisible(it == "1")
        }

        setShowAlbum(params.showAlbum)
        showAlbum?.let {
            view.setBottomVisible(it == "1")
        }

        setCropRatio(params.cropRatio)
    }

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

    override fun getFrameSize(): Pair<Int, Int> {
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

    override fun getPlaceholderBitmap(): Bitmap? {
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
