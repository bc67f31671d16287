package com.cytavel.middle.securitycenter.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding) with Base64 text, for the contact list and the phone numbers the safety
 * centre sends. The key is a placeholder.
 */
object AesUtils {
    private const val KEY = "SC_AES_KEY_PLACE"

    private fun cipher(mode: Int) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
    }

    /** Null in, null out. */
    fun encrypt(text: String?): String? = text?.let {
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(it.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** Throws on text that was not encrypted with this key. */
    fun decrypt(text: String?): String? = text?.let {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(it, Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
