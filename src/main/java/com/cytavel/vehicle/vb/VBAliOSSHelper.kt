/*
 * Downloads voice files from Alibaba Cloud OSS into the local voice cache and suspends the caller
 * until the transfer ends. downVoiceFile first builds a client through getOSSClient, which gets
 * temporary credentials from getOSSFederationToken. That token call also sets bucketName, so it
 * must run before downLoadFileFromOSS builds its request. The token, its fetch time and the bucket
 * name are instance state, so a single helper reuses credentials across downloads. Failure paths
 * return false or null instead of throwing.
 */
package com.cytavel.vehicle.vb

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.vb.model.api.OSSConfigRequest
import com.cytavel.vehicle.vb.net.VBRepo
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class VBAliOSSHelper(private val context: Context) {

    /**
     * Set together with tokenTime and bucketName, and only when the config request succeeds. A
     * failed refresh leaves the previous values in place.
     */
    private var cachedToken: OSSFederationToken? = null
    private var tokenTime: Long = 0L
    private var bucketName: String? = null

    companion object {
        private const val TAG = "VBAliOSSHelper"
        /**
         * Read from the environment settings on each access. A fixed public endpoint is used when
         * no setting is present.
         */
        private val ENDPOINT get() = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_OSS_ENDPOINT) ?: "https://oss-cn-hangzhou.aliyuncs.com"
        private const val TOKEN_REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getOSSClient(): OSSClient? {
        // Without a token no client is built, and downVoiceFile then reports false.
        val token = getOSSFederationToken() ?: return null
        return try {
            // The provider always hands back the token fetched for this client. A new client and
            // provider are built for each download.
            val credentialProvider = object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken = token
            }
            Logger.e(TAG, "getOSSClient")
            val conf = ClientConfiguration().apply {
                connectionTimeout = 15 * 1000
                socketTimeout = 15 * 1000
                maxConcurrentRequest = 5
                maxErrorRetry = 2
            }
            // The client is given the application context, not the context the helper was
            // constructed with.
            OSSClient(context.applicationContext, ENDPOINT, credentialProvider, conf)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, e.message)
            null
        }
    }

    private suspend fun getOSSFederationToken(): OSSFederationToken? {
        // A cached token is reused while it is under five minutes old. If it was fetched at time
        // t, a call at t+4 min returns the cache and a call at t+6 min requests a new config.
        // tokenTime starts at 0 and cachedToken at null, so the first call always goes to the
        // network.
        if (System.currentTimeMillis() - tokenTime < TOKEN_REFRESH_INTERVAL_MS && cachedToken != null) {
            return cachedToken
        }
        val response = VBRepo.requestOSSConfig(OSSConfigRequest())
        // Success needs both the flag and a body. Otherwise the result is null and the cache is
        // left untouched.
        return if (response.isSuccess && response.data != null) {
            tokenTime = System.currentTimeMillis()
            val entity = response.data!!
            bucketName = entity.bucketName
            // A missing expiration is passed as an empty string.
            cachedToken = OSSFederationToken(
                entity.accessKeyId, entity.accessKeySecret,
                entity.securityToken, entity.expiration ?: ""
            )
            cachedToken
        } else {
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun downLoadFileFromOSS(client: OSSClient, fileName: String): Boolean {
        Logger.e(TAG, "downLoadFileFromOSS")
        // getVoiceFile creates the target file if it is absent. If it returns nothing, the method
        // reports false without touching the network.
        val localPath = VBVoiceFileHelper.getVoiceFile(context, fileName)?.absolutePath
        if (localPath.isNullOrEmpty()) {
            return false
        }
        // bucketName comes from the most recent successful token fetch.
        val get = GetObjectRequest(bucketName, fileName)
        // Bridges the callback API into a suspend call. Each path resumes only while the coroutine
        // is still active.
        return suspendCancellableCoroutine { continuation ->
            client.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
                override fun onSuccess(request: GetObjectRequest?, result: GetObjectResult?) {
                    if (result == null) return
                    // The whole object is held in one buffer sized from the reported content
                    // length. An unknown length (-1) is read to the end of the stream instead.
                    val contentLength = result.contentLength.toInt()
                    var buffer = ByteArray(maxOf(contentLength, 0))
                    var numRead = 0
                    var curOffset = 0
                    val inputStream = result.objectContent
                    // Stop reading at end of stream or on a read error instead of spinning forever
                    try {
                        if (contentLength < 0) buffer = inputStream.readBytes()
                        // With contentLength 2048, reads of 1024 and 1024 bring curOffset to 2048
                        // and end the loop. With -1, readBytes has already filled the buffer, and
                        // the loop is skipped because 0 < -1 is false.
                        while (curOffset < contentLength && inputStream.read(buffer, curOffset, contentLength - curOffset).also { numRead = it } != -1) {
                            curOffset += numRead
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        if (continuation.isActive) {
                            continuation.resume(false)
                        }
                        // Returning here skips the file write, while the finally block still
                        // closes the stream.
                        return
                    } finally {
                        runCatching { inputStream.close() }
                    }
                    // This runs only when reading ended without an exception.
                    try {
                        // Overwrites the file created earlier with the whole buffer. The call
                        // reports true only after the write completes.
                        FileOutputStream(localPath).use { fos ->
                            fos.write(buffer)
                        }
                        if (continuation.isActive) {
                            continuation.resume(true)
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        if (continuation.isActive) {
                            continuation.resume(false)
                        }
                    }
                }

                // Client and service errors both map to false, and neither exception is inspected.
                override fun onFailure(request: GetObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }
            })
        }
    }

    /**
     * Public entry point: it builds a client, then downloads into the cache and returns whether
     * the file was written.
     */
    suspend fun downVoiceFile(fileName: String): Boolean {
        val client = getOSSClient() ?: return false
        return downLoadFileFromOSS(client, fileName)
    }
}
