package com.cytavel.allpay.utils

import android.util.Base64

object EncryptUtil {
    /** Base64 (no line breaks) of the UTF-8 text; null gives "". */
    @JvmStatic
    fun base64EncodeStr(str: String?): String =
        if (str == null) "" else Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
