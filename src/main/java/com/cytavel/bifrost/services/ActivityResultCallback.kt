package com.cytavel.bifrost.services

import android.content.Intent

/** Receives the result of a page the H5 container opened for a result. */
interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
