/*
 * Contract between a capture screen and its presenter. The screen forwards camera bytes, gallery
 * results, a callback id and JSON parameters, and asks the presenter for preview and screen sizes.
 * The nested View receives the frame, tip and album-entrance toggles that the presenter chooses.
 */
package com.cytavel.ocr.presenter

import android.content.Intent
import android.graphics.Bitmap
import android.text.Spanned
import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

interface CapturePresenter : BasePresenter {
    fun setPictureData(data: ByteArray)
    fun confirmPicture()
    fun openGallery()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun getCameraHeight(): Int
    fun getCameraWidth(): Int
    fun getTotalHeight(): Int
    fun getTotalWidth(): Int
    fun checkPermission()
    fun setCallbackId(callbackId: String?)
    fun getCertificateType(): String?
    fun ubtParam(): String

    /**
     * Both hint members default to null, so an implementation shows no hint overlay unless it
     * overrides them.
     */
    fun getHintIcon(): Bitmap? = null
    fun getHintIconPosition():Pair<Int, Int>? = null
    fun setCameraParams(params: String?)
    /**
     * The presenter calls these to switch between the frame tip and the car tip layouts.
     */
    interface View : ErrorMessageView, LoadingView, BaseView {
        fun showCameraFrame(showFrame: Boolean)
        fun showCameraTip(tip: Spanned)
        fun showCameraAlbumEntrance(showAlbum: Boolean)
        fun showCameraTipView()
        fun showCameraCarTipView()
        fun showCameraCarTip(tip: Spanned)
    }
}
