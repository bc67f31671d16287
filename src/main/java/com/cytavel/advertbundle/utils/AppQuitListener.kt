package com.cytavel.advertbundle.utils

/** Told once when the app's main activity is destroyed. */
interface AppQuitListener {
    fun onAppQuit()
}
