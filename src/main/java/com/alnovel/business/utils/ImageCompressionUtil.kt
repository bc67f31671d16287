/*
 * Decodes a local image, from a content Uri or a file path, into a Bitmap on the IO dispatcher,
 * then re-encodes it as JPEG at falling quality on the Default dispatcher until it fits a size
 * limit. The bytes are returned Base64-encoded behind a data-URI prefix. Both public entry points
 * share the private encoder and return null when decoding fails, memory runs out or another
 * exception occurs.
 */
package com.alnovel.business.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片压缩工具
 *
 * 功能：把本地图片压缩到指定大小（默认 512KB），再转 Base64。
 */
object ImageCompressionUtil {

    private const val INITIAL_QUALITY = 80
    private const val QUALITY_STEP = 10

    /**
     * 压缩并转 Base64
     *
     * @param bitmap 原始 Bitmap
     * @param maxSizeKB 目标大小（KB）
     * @return Base64 字符串
     *
     * 实现：逐步压缩质量直到达到目标大小
     */
    private suspend fun compressAndEncode(bitmap: Bitmap, maxSizeKB: Int): String =
        withContext(Dispatchers.Default) {
            var quality = INITIAL_QUALITY
            val outputStream = ByteArrayOutputStream()

            // Qualities tried are 80, 70 and so on down to 10. After the pass at 10, quality
            // becomes 0 and the loop ends, so the output can still exceed maxSizeKB. Size is
            // compared in whole KB by integer division, so 525,311 bytes counts as 512 KB and
            // passes a 512 limit.
            do {
                // Clears the previous attempt so size() measures only this pass.
                outputStream.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                quality -= QUALITY_STEP
            } while (outputStream.size() / 1024 > maxSizeKB && quality >= QUALITY_STEP)

            val byteArray = outputStream.toByteArray()
            // NO_WRAP keeps the result on one line so it can follow the prefix directly.
            Base64.encodeToString(byteArray, Base64.NO_WRAP)
        }

    /**
     * 把 Uri 里的图片压缩并转 Base64
     *
     * @param context Context
     * @param uri 图片 Uri
     * @param maxSizeKB 目标大小（KB，默认 512）
     * @return Base64 字符串（带 data:image/png;base64, 前缀），失败返回 null
     */
    suspend fun convertImageUriToBase64(
        context: Context,
        uri: Uri,
        maxSizeKB: Int = 512,
    ): String? {
        return try {
            val originalBitmap = withContext(Dispatchers.IO) {
                // A null stream from the resolver or a null decode both make the function return
                // null through the elvis below.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            } ?: return null
            
            val base64 = compressAndEncode(originalBitmap, maxSizeKB)
            withContext(Dispatchers.IO) {
                // Recycled only after encoding, since compressAndEncode still reads the pixels.
                originalBitmap.recycle()
            }

            "data:image/png;base64,$base64"
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            null
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic Exception catch
            // below.
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 把图片路径压缩并转 Base64
     *
     * @param imagePath 图片路径
     * @param maxSizeKB 目标大小（KB，默认 512）
     * @return Base64 字符串（带 data:image/png;base64, 前缀），失败返回 null
     */
    suspend fun convertImagePathToBase64(
        imagePath: String,
        maxSizeKB: Int = 512,
    ): String? {
        return try {
            val originalBitmap = withContext(Dispatchers.IO) {
                // decodeFile yields null for a missing or undecodable file, which leads to the
                // null return.
                BitmapFactory.decodeFile(imagePath)
            } ?: return null
            
            val base64 = compressAndEncode(originalBitmap, maxSizeKB)
            withContext(Dispatchers.IO) {
                originalBitmap.recycle()
            }

            "data:image/png;base64,$base64"
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
