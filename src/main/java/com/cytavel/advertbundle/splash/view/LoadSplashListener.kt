package com.cytavel.advertbundle.splash.view

/** Told when the splash ad has ended (played out, failed or timed out). */
interface LoadSplashListener {
    fun onFinish()
}
