package com.cytavel.advertbundle.splash.presenter

import com.cytavel.advertbundle.splash.model.entity.AdInfo
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import java.io.File

/** The older splash ad: shows one downloaded ad file (an image with a countdown, a video or a GIF), then closes. */
interface SplashAdvertPresenter : BasePresenter {
    fun bindAd(info: AdInfo?)
    fun onAdClicked()
    fun close()

    interface View : ErrorMessageView {
        fun setText(text: String)
        fun showImage(file: File)
        fun showVideo(file: File)
        fun showGIF(file: File)
        fun showSkip()
        fun finishSelf()
        fun onPause()
        fun onResume()
        fun onStop()
        fun getCurrentPosition(): Int
        fun startWithCurrentPosition(position: Int)
    }
}
