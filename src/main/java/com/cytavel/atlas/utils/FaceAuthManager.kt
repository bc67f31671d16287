/*
 * Starts face authentication by putting the caller's context and optional data string into a new
 * FaceAuthConfig and handing it, with the listener, to FaceAuth.
 */
package com.cytavel.atlas.utils

import android.content.Context
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.FaceAuthConfig

object FaceAuthManager {
    const val DEFAULT_TIMEOUT = 10000
    fun startFaceAuth(
        ctx: Context, data: String?,
        listener: IFaceAuth.OnAuthListener
    ) {
        val config = FaceAuthConfig()
        config.context = ctx
        config.data = data
        FaceAuth.start(config, listener)
    }


}
