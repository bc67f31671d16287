package com.cytavel.magiccube.utils

import java.security.MessageDigest

object EncryptUtils {

    /**
     * MD5 of the bytes as upper-case hex.
     */
    fun md5(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(bytes)
        return digest.joinToString("") { String.format("%02X", it) }
    }
}
