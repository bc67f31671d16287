/*
 * Starts face authentication by packing the caller's context and optional token into a
 * FaceAuthConfig and passing it, with the caller's listener, to FaceAuth.start.
 */
package com.alnovel.business.utils

import android.content.Context
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.FaceAuthConfig

/**
 * 人脸识别管理类
 */
object FaceAuthManager {

    const val TIMEOUT_MS = 10000

    /**
     * 开始人脸识别
     */
    fun startAuth(ctx: Context, token: String?, listener: IFaceAuth.OnAuthListener) {
        val config = FaceAuthConfig().apply {
            context = ctx
            // A null token is assigned as-is, with no check.
            data = token
        }
        // Holds no state; the config and listener are not kept after this call.
        FaceAuth.start(config, listener)
    }
}
