/*
 * Percent-encodes text for URLs as UTF-8; null input or an encoding error gives null.
 */
package com.cytavel.ads.utils

import java.net.URLEncoder

object EncodeUtils {
    fun urlEncode(input: String?): String? {
        if (input == null) return null
        return try {
            URLEncoder.encode(input, "UTF-8")
        } catch (e: Exception) {
            null
        }
    }
}
