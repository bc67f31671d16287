package com.bytedance.labcv.bytedcertsdk.security

import android.content.Context

/**
 * Device security service: init registers the app with the security SDK, report reports a scene.
 */
interface SecurityService {

    /**
     * Returns 0 on success, -1 on failure and -2 when already initialized.
     */
    fun init(context: Context, config: SecurityConfig, onTokenLoaded: ((String) -> Unit)?): Int

    fun report(scene: String)
}
