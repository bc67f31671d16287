package com.cytavel.facebundle.custom

import android.Manifest

/** What the face screens ask the system for. */
object Constants {
    fun permissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun requestCode(): Int = 1001
}
