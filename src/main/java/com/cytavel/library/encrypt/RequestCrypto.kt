package com.cytavel.library.encrypt

import android.content.res.AssetManager
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Signs, encrypts and decrypts request bodies with the key kept in the app's assets
 * ("request_crypto/release.key" or "request_crypto/test.key"). Signature: HMAC-SHA256 in lower-case hex;
 * cipher text: Base64 of a random 16-byte IV followed by AES-CBC/PKCS5 of the UTF-8 text, under the key's SHA-256.
 */
class RequestCrypto(private val assets: AssetManager, private val release: Boolean) {

    private val key: ByteArray by lazy {
        val secret = assets.open(if (release) "request_crypto/release.key" else "request_crypto/test.key").use { it.readBytes() }
        MessageDigest.getInstance("SHA-256").digest(secret)
    }

    fun signRequest(data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun encrypt(data: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.toByteArray())
        return Base64.encodeToString(iv + body, Base64.NO_WRAP)
    }

    fun decrypt(data: String): String {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        return String(cipher(Cipher.DECRYPT_MODE, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16))
    }

    private fun cipher(mode: Int, iv: ByteArray) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    }
}
