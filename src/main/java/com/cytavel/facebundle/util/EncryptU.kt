/*
 * Wraps JCA ciphers, Android Base64 and file reading in string-returning helpers that share no
 * state, so they can be called in any order. The RSA helpers turn Base64 key text into keys
 * through loadPublicKey (X.509) or loadPrivateKey (PKCS#8), run PKCS#1-padded RSA, and move data
 * in and out as Base64. The AES helpers build an AES/CBC/PKCS5Padding cipher straight from the
 * bytes of a password string. Errors are logged and absorbed rather than thrown: the encryptors
 * return their input or an empty string, and the decryptors return null or an empty string.
 */
package com.cytavel.facebundle.util

import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt

object EncryptU {

    /**
     * Base64.decode runs before the try, so malformed Base64 throws out of this method. Only
     * errors from parsing the key are turned into null.
     */
    private fun loadPrivateKey(keyBase64: String): RSAPrivateKey? {
        val keyBytes: ByteArray = Base64.decode(keyBase64, Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        val keyFactory: KeyFactory
        return try {
            keyFactory = KeyFactory.getInstance("RSA")
            keyFactory.generatePrivate(keySpec) as RSAPrivateKey
        } catch (e: Exception) {
            Log.i("xxxx", "loadPrivateKey error is ${e.message}")
            null
        }
    }

    /**
     * Unlike loadPrivateKey, this places the Base64 decode inside the try, so bad Base64 also
     * yields null.
     */
    private fun loadPublicKey(keyBase64: String): PublicKey? {
        return try {
            val keyBytes: ByteArray = Base64.decode(keyBase64, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
            keyFactory.generatePublic(X509EncodedKeySpec(keyBytes))
        } catch (e: Throwable) {
            Log.i("xxxx", "loadPublicKey error is ${e.message}")
            null
        }
    }

// -----------------------------------------------------------
//  公私钥加密方法
// -----------------------------------------------------------

    fun encryptRsa(data: String, publicKey: String?): String {
        // encodeData starts out as the input, so a null or empty key, or any exception from
        // getInstance, init or doFinal, returns the original text. A null key from loadPublicKey
        // makes cipher.init throw and ends up in the same place.
        var encodeData = data
        try {
            if (publicKey.isNullOrEmpty()) {
                return data
            }

            // PKCS#1 v1.5 padding takes 11 bytes of each block: with a 2048-bit key, 256 − 11 =
            // 245 is the most UTF-8 input doFinal accepts, and longer input throws into the
            // fallback.
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey))
            // With Base64.DEFAULT the output wraps lines at 76 characters and ends in a newline.
            // The bytes are ASCII, so decoding them with the default charset is enough.
            encodeData = String(
                Base64.encode(
                    cipher.doFinal(data.toByteArray(charset = Charsets.UTF_8)),
                    Base64.DEFAULT
                )
            )
        } catch (e: Throwable) {
            Log.i("xxxx", "encryptRSA error is ${e.javaClass.name}")
            Log.i("xxxx", "encryptRSA error is ${e.message}")
        }
        return encodeData
    }

    /**
     * Same flow as encryptRsa. encodeToString produces the same text as wrapping Base64.encode in
     * a String.
     */
    fun encryptRsaToBase64(data: String, publicKey: String?): String {
        var encodeData = data
        try {
            if (publicKey.isNullOrEmpty()) {
                return data
            }
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey))
            encodeData = Base64.encodeToString(
                cipher.doFinal(data.toByteArray(charset = Charsets.UTF_8)),
                Base64.DEFAULT
            )
        } catch (e: Throwable) {
            Log.i("xxxx", "encryptRSA error is ${e.javaClass.name}")
            Log.i("xxxx", "encryptRSA error is ${e.message}")
        }
        return encodeData
    }

    /**
     * The ciphertext must be Base64 and is decoded to UTF-8 after decryption. A null or empty key
     * returns data unchanged, while every exception returns null.
     */
    fun decryptRsaWithPrivateKey(data: String, privateKey: String?): String? {
        var decodeData: String? = data
        try {
            if (privateKey.isNullOrEmpty()) {
                return data
            }
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, loadPrivateKey(privateKey))
            decodeData = String(
                cipher.doFinal(Base64.decode(data, Base64.DEFAULT)),
                charset = Charsets.UTF_8
            )
        } catch (e: Throwable) {
            Log.i("xxxx", "decryptRSA error is ${e.message}")
            decodeData = null
        }
        return decodeData
    }

    /**
     * Same flow as decryptRsaWithPrivateKey, but the cipher is initialised in DECRYPT_MODE with a
     * public key parsed by loadPublicKey.
     */
    fun decryptRsaWithPublicKey(data: String, publicKey: String?): String? {
        var decodeData: String? = data
        try {
            if (publicKey.isNullOrEmpty()) {
                return data
            }
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, loadPublicKey(publicKey))
            decodeData = String(
                cipher.doFinal(Base64.decode(data, Base64.DEFAULT)),
                charset = Charsets.UTF_8
            )
        } catch (e: Throwable) {
            Log.i("xxxx", "decryptRSA error is ${e.message}")
            decodeData = null
        }
        return decodeData
    }
// -----------------------------------------------------------

    fun generateRandomString(length: Int = 16): String {
        val random = SecureRandom()
        val sb = StringBuffer()
        var number: Int
        for (index in 0 until length) {
            // Each position is an uppercase letter, a lowercase letter or a digit, each with a
            // one-in-three chance.
            when (random.nextInt(3)) {
                // 25 * nextDouble() lies in [0, 25), and adding 65 then rounding gives 65..90,
                // which is 'A'..'Z'. For example, 0.5 gives 12.5 + 65 = 77.5, which rounds to 78,
                // or 'N'.
                0 -> sb.append((25 * random.nextDouble() + 'A'.code).roundToInt().toChar())
                1 -> sb.append((25 * random.nextDouble() + 'a'.code).roundToInt().toChar())
                2 -> {
                    // A single digit 0..9, so each loop adds exactly one character and the result
                    // is length characters long.
                    number = random.nextInt(10)
                    sb.append("$number")
                }
            }
        }
        return sb.toString()
    }

    private fun saveBase64ToFile(file: File?, base64Info: String?) {
        base64Info?.let {
            try {
                file?.let { saveFile ->
                    val base64 = base64Info.toByteArray()
                    val byteBuffer = Base64.decode(base64, Base64.DEFAULT)
                    val myFile =
                        File(saveFile, "Convert.mp4")
                    if (myFile.exists()) {
                        myFile.delete()
                    }
                    try {
                        myFile.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.e("xxxx,", "creatXMLFileException${e.message}")
                    }
                    val outputStream =
                        FileOutputStream(myFile)
                    outputStream.write(byteBuffer, 0, byteBuffer.size)
                    outputStream.flush()
                    outputStream.close()
                    Log.d("xxxx", "视屏保存的地址--$myFile")
                }
            } catch (e: IOException) {
                Log.e("xxxx", "base64转换为视频异常", e)
            }
        }
    }

    /**
     * Returns null when the path is null or empty, or when no file exists there. Otherwise it
     * returns the whole file as Base64 with DEFAULT line wrapping.
     */
    fun fileToBase64(imageFilePath: String?): String? {
        try {
            if (imageFilePath?.isNotEmpty() == true && File(imageFilePath).exists()) {
                val file = File(imageFilePath)
                Log.i("xxxx,", "fileBase64String ${imageFilePath.length}")
                // The buffer is sized from file.length() and filled by one read call.
                val data = ByteArray(file.length().toInt())
                try {
                    val inputFile = FileInputStream(file)
                    inputFile.read(data)
                    inputFile.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return Base64.encodeToString(data, Base64.DEFAULT)
            }
        } catch (e: Throwable) {
            Log.i("xxxx", "fileBase64String() error is ${e.message}")
        }
        return null
    }

    /**
     * The password's bytes serve both as the AES key and as the CBC IV. A CBC IV must be 16 bytes,
     * so only a 16-byte password gets past cipher.init, and any other length returns "".
     * generateRandomString's default of 16 ASCII characters is 16 bytes.
     */
    fun encryptAes(content: String, password: String): String {
        val resultBase64Str: String
        try {
            val keyByte = password.toByteArray()
            val key = SecretKeySpec(keyByte, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // password.toByteArray() is UTF-8 as well, so each non-ASCII character in the password
            // adds more than one byte to the key length.
            val byteContent = content.toByteArray(charset = charset("utf-8"))
            val iv = IvParameterSpec(keyByte)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            // PKCS5 padding rounds up to the next multiple of 16 and always adds at least one
            // byte. For example, 20 bytes become 32, 16 bytes also become 32, and 32 bytes of
            // Base64 input give 44 characters plus a newline.
            val result = cipher.doFinal(byteContent)
            resultBase64Str = Base64.encodeToString(result, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.i("xxxx,", "encrypt error ${e.message}")
            e.printStackTrace()
            return ""
        }
        return resultBase64Str
    }

    /**
     * Same key, IV and cipher as encryptAes, but it encrypts raw bytes without a text-encoding
     * step.
     */
    fun encryptAesBytesToBase64(byteContent: ByteArray, password: String): String {
        return try {
            val keyByte = password.toByteArray()
            val key = SecretKeySpec(keyByte, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(keyByte)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            val result = cipher.doFinal(byteContent)
            // 最后Base64加一步
            String(Base64.encode(result, Base64.DEFAULT))
        } catch (e: Exception) {
            Log.i("xxxx,", "encrypt error ${e.message}")
            e.printStackTrace()
            return ""
        }
    }

    /**
     * The output is identical to encryptAesBytesToBase64, and only the call that builds the Base64
     * string differs.
     */
    fun encryptAesBytes(byteContent: ByteArray, password: String): String {
        return try {
            val keyByte = password.toByteArray()
            val key = SecretKeySpec(keyByte, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(keyByte)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            val result = cipher.doFinal(byteContent)
            // 最后Base64加一步
            Base64.encodeToString(result, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.i("xxxx,", "encrypt error ${e.message}")
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Returns null for a missing file or on any error. An empty file gives an empty array, not
     * null.
     */
    fun readFileBytes(file: File): ByteArray? {
        var bytes: ByteArray? = null
        try {
            if (!file.exists()) {
                return null
            }
            val inputStream = FileInputStream(file)
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length: Int = -1
            // also stores each read count in length before the comparison. The loop ends only when
            // read returns -1, and a count of 0 writes nothing.
            while (inputStream.read(buffer).also { length = it } >= 0) {
                outputStream.write(buffer, 0, length)
            }
            inputStream.close()
            bytes = outputStream.toByteArray()
        } catch (e: Throwable) {
            Log.i("xxxx", "fileBase64String() error is ${e.message}")
        }
        return bytes
    }

    /**
     * Reverses encryptAes: it decodes the Base64, derives the key and IV from the password in the
     * same way, and decodes the result as UTF-8. Bad Base64, a key of the wrong length or a
     * padding failure all return "", so an empty result can mean empty plaintext or a failure.
     */
    fun decryptAes(content: String, password: String): String = try {
        val pwdBytes = password.toByteArray()
        val encodeData = Base64.decode(content, Base64.DEFAULT)
        val key = SecretKeySpec(pwdBytes, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = IvParameterSpec(pwdBytes)
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        val decodeData = cipher.doFinal(encodeData)
        String(decodeData, Charset.forName("utf-8"))
    } catch (e: Exception) {
        Log.i("xxxx,", "decrypt error ${e.message}")
        e.printStackTrace()
        ""
    }
}
