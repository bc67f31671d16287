package com.cytavel.advertbundle.splash

/** The page a splash ad returns to when it finishes. */
interface AdvertFinishCallBack {
    fun getPageName(): String

    /** The splash ad is over (shown, skipped, clicked or failed): the host goes on. */
    fun onAdvertFinish() {}
}
