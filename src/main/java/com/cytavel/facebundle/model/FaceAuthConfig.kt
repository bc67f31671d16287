package com.cytavel.facebundle.model

import android.content.Context

/** What FaceAuth.start needs: the starting context and the auth request JSON (data). */
class FaceAuthConfig @JvmOverloads constructor(
    var context: Context? = null,
    var data: String? = null
)
