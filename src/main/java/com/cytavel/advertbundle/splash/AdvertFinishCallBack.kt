package com.cytavel.advertbundle.splash

/** The page a splash ad returns to when it finishes. */
interface AdvertFinishCallBack {
    fun getPageName(): String
}
