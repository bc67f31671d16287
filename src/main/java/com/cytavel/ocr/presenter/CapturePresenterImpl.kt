/*
 * Configures a capture screen from the type code "1" to "5" in CameraParam and answers the base
 * presenter's queries about that screen. initView stores cameraType, showFrame, showAlbum and
 * cropRatio in inherited state and drives the view. getHintIcon, getHintIconPosition and
 * getCertificateType later read cameraType, so initView must run before them.
 */
package com.cytavel.ocr.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.majia.R

class CapturePresenterImpl(
    context: Context,
    view: CapturePresenter.View
) : CaptureBasePresenter(context, view) {

    /**
     * Types "1" to "4" show the frame and hide the album entrance, and "5" does the reverse. An
     * unknown type skips the when and leaves both as the view already had them, and its tip text
     * is empty.
     */
    override fun initView(params: CameraParam) {
        cameraType = params.type
        when (params.type) {
            "1" -> {
                view.showCameraFrame(true)
                view.showCameraAlbumEntrance(false)
            }
            "2" -> {
                view.showCameraFrame(true)
                view.showCameraAlbumEntrance(false)
            }
            "3" -> {
                view.showCameraFrame(true)
                view.showCameraAlbumEntrance(false)
            }
            "4" -> {
                view.showCameraFrame(true)
                view.showCameraAlbumEntrance(false)
            }
            "5" -> {
                view.showCameraFrame(false)
                view.showCameraAlbumEntrance(true)
            }
        }

        view.showCameraTipView()
        view.showCameraTip(getTips(params.type))

        // Explicit flags from the params override the defaults chosen by type
        showFrame = params.showFrame
        if (showFrame != null) {
            // Any non-null value other than "1", including "0", hides the frame, while null keeps
            // the choice made by the type.
            val _showFrame = "1" == showFrame
            view.showCameraFrame(_showFrame)
        }
        showAlbum = params.showAlbum
        if (showAlbum != null) {
            val _showAlbum = "1" == showAlbum
            view.showCameraAlbumEntrance(_showAlbum)
        }
        cropRatio = params.cropRatio
    }

    override fun getHintIcon(): Bitmap? {
        // -1 means no icon. Type "5", unknown types and a null type keep that value, so the method
        // returns null instead of decoding a resource.
        var rid = -1
        if (cameraType != null) {
            if (cameraType == "1") {
                rid = R.drawable.hitch_camera_driver_head
            } else if (cameraType == "2") {
                rid = R.drawable.hitch_camera_driver_back
            } else if (cameraType == "3") {
                rid = R.drawable.hitch_camera_driver_license_blue
            } else if (cameraType == "4") {
                rid = R.drawable.hitch_camera_driver_car_license_blue
            }
        }

        return if (rid > 0) {
            BitmapFactory.decodeResource(context.resources, rid)
        } else {
            null
        }
    }

    override fun getHintIconPosition(): Pair<Int, Int> {
        var x = -1
        var y = -1
        // Positions are fractions of the total size. For example, type "1" on a 1000x2000 area
        // gives (360, 1110), and an unknown or null type returns (-1, -1).
        val totalWidth = getTotalWidth()
        val totalHeight = getTotalHeight()

        if (cameraType != null) {
            when (cameraType) {
                "1" -> {
                    x = (totalWidth * 0.36f).toInt()
                    y = (totalHeight * 0.555f).toInt()
                }
                "2" -> {
                    x = (totalWidth * 0.523f).toInt()
                    y = (totalHeight * 0.262f).toInt()
                }
                "3" -> {
                    x = (totalWidth * 0.182f).toInt()
                    y = (totalHeight * 0.615f).toInt()
                }
                "4" -> {
                    x = (totalWidth * 0.182f).toInt()
                    y = (totalHeight * 0.261f).toInt()
                }
                "5" -> {
                    x = (totalWidth * 0.136f).toInt()
                    y = (totalHeight * 0.161f).toInt()
                }
            }
        }

        return Pair(x, y)
    }

    private fun getTips(type: String): Spanned {
        // Only type "5" is parsed as HTML. SpannedString.valueOf wraps the plain strings so that
        // every branch returns a Spanned.
        val tips = when (type) {
            "1" -> getString(R.string.hitch_capture_camera_license_tip)
            "2" -> getString(R.string.hitch_capture_camera_license_tip2)
            "3" -> getString(R.string.hitch_camera_new_license_tip3)
            "4" -> getString(R.string.hitch_camera_new_license_tip4)
            "5" -> Html.fromHtml(getString(R.string.hitch_camera_new_car_tip))
            else -> ""
        }

        return SpannedString.valueOf(tips)
    }

    override fun getCertificateType(): String {
        // Type "4" maps to "2" and "5" maps to "3". Every other value, null included, maps to "1",
        // so types "1" to "3" share one certificate type.
        return when (cameraType) {
            "4" -> "2"
            "5" -> "3"
            else -> "1"
        }
    }
}
