/*
 * Encrypts one text per call. It fetches the public key with the optional fingerprint, checks the
 * response, encrypts the text, then reports exactly once through the listener. Network failures,
 * failed responses and encryption errors all end in onFail; only a full success reaches onSuccess.
 */
package com.cytavel.securitykit

import android.content.Context
import android.util.Base64
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.securitykit.listener.OnSecurityInfoListener
import com.cytavel.securitykit.model.entity.SecurityInfo
import com.cytavel.securitykit.net.SecurityKitNetClient
import com.cytavel.securitykit.net.SecurityKitService
import com.cytavel.securitykit.net.SecurityPubKeyAction
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts sensitive text for the server: fetches the server's RSA public key, encrypts with it
 * (PKCS#1, Base64) and answers the cipher text with the key's token, on the calling looper.
 */
class HelloSecurityKit @JvmOverloads constructor(val context: Context, private val fingerPrint: String? = null) {

    /**
     * The request runs asynchronously, so the listener is called later, from onResponse or
     * onFailure, and never before this returns.
     */
    fun encryptText(text: String, listener: OnSecurityInfoListener) {
        SecurityKitNetClient.getService(SecurityKitService::class.java).getPubKey(SecurityPubKeyAction(fingerPrint))
            .enqueue(object : Callback<HiResponse<Map<String, Any?>>> {
                override fun onResponse(call: Call<HiResponse<Map<String, Any?>>>, response: Response<HiResponse<Map<String, Any?>>>) {
                    val body = response.body()
                    val pubKey = body?.data?.get("pubKey")?.toString()
                    // A missing body, a body that is not a success, or an empty key all fail. The
                    // code is taken from the body, else the HTTP status: for example, a 500 with
                    // no body gives onFail(500, null).
                    if (body == null || !body.isSuccess || pubKey.isNullOrEmpty()) {
                        listener.onFail(body?.code ?: response.code(), body?.msg)
                        return
                    }
                    // A malformed key, or text too long for the key, throws here. With PKCS#1
                    // padding a 2048-bit key takes at most 245 bytes of UTF-8, and anything longer
                    // ends in ERROR_ENCRYPT.
                    val encrypted = try {
                        encrypt(pubKey, text)
                    } catch (e: Exception) {
                        return listener.onFail(ERROR_ENCRYPT, e.message)
                    }
                    // The list holds a single cipher text, and the key token may be null if the
                    // response has none.
                    listener.onSuccess(SecurityInfo(arrayListOf(encrypted), pubKey, body.data?.get("ktoken")?.toString()))
                }

                override fun onFailure(call: Call<HiResponse<Map<String, Any?>>>, t: Throwable) =
                    listener.onFail(ERROR_NETWORK, t.message)
            })
    }

    private fun encrypt(pubKey: String, text: String): String {
        // The key is decoded from Base64 without line wraps and read as an X.509 public key.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(pubKey, Base64.NO_WRAP)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    companion object {
        /**
         * These are local failures and are negative; every other code passed to onFail comes from
         * the response body or the HTTP status.
         */
        const val ERROR_NETWORK = -1
        const val ERROR_ENCRYPT = -2
    }
}
