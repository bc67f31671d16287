package com.cytavel.ads.utils

import java.security.MessageDigest

object EncryptUtils {
    /** Upper-case hex MD5 of the text; null for a null or empty text. */
    fun encryptMD5ToString(data: String?): String? {
        if (data.isNullOrEmpty()) return null
        val bytes = MessageDigest.getInstance("MD5").digest(data.toByteArray())
        return bytes.joinToString("") { String.format("%02X", it) }
    }
}
