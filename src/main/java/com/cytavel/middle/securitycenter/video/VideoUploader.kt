/*
 * Uploads a local file to an OSS bucket from a suspend function, using temporary credentials that
 * are fetched from the server and cached in this object. The OSS client is built lazily on the
 * first upload. When it needs a token, it asks the provider from getOSSProvider, which reuses the
 * cached token for up to 10 s. uploadFile2OSS attaches an MD5 and a 90-day expiry, starts an
 * asynchronous put and suspends until the callback resumes it with the ETag, or with an empty
 * string on failure. Cancelling the coroutine also cancels the put.
 */
package com.cytavel.middle.securitycenter.video

import android.os.SystemClock
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.Utils
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.publicbundle.logger.Logger
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object VideoUploader {

    /**
     * Measured with SystemClock.elapsedRealtime(), so changes to the wall clock do not affect the
     * 10 s refresh window.
     */
    private var lastTokenRefreshTime: Long = 0
    /**
     * Shared by every provider that getOSSProvider returns, so a provider created after a failure
     * still sees the last token.
     */
    private var cachedToken: OSSFederationToken? = null

    /**
     * Read again on each use, but only the lazy client build below uses it, so a later change to
     * the setting does not reach an existing client.
     */
    private val OSS_ENDPOINT get() = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_OSS_ENDPOINT) ?: "https://oss-cn-hangzhou.aliyuncs.com"
    private const val BUCKET_NAME = "kepler-notcar"
    /**
     * 1000 × 60 × 60 × 24 × 90 = 7,776,000,000 ms; the 1000L keeps the product in Long, because it
     * is above the Int range.
     */
    private const val EXPIRATION_MS = 1000L * 60 * 60 * 24 * 90//文件过期时间90天
    private const val CONNECTION_TIMEOUT_MS = 15 * 1000
    private const val MAX_RETRIES = 5
    private const val RETRY_DELAY_S = 2
    private const val TOKEN_REFRESH_INTERVAL_MS = 10 * 1000L

    /**
     * Built once, on the first upload, with the endpoint read at that moment. It uses 15 s connect
     * and socket timeouts, allows at most 5 requests in flight and lets the SDK retry a failed
     * request up to 5 times.
     */
    private val ossClient: OSS by lazy {
        val conf = ClientConfiguration().apply {
            connectionTimeout = CONNECTION_TIMEOUT_MS
            socketTimeout = CONNECTION_TIMEOUT_MS
            maxConcurrentRequest = 5
            maxErrorRetry = MAX_RETRIES
        }
        val credentialProvider = getOSSProvider()

        OSSClient(Utils.getApp(), OSS_ENDPOINT, credentialProvider, conf)
    }

    private fun getOSSProvider(): OSSFederationCredentialProvider {
        return object : OSSFederationCredentialProvider() {
            override fun getFederationToken(): OSSFederationToken? {
                val currentTime = SystemClock.elapsedRealtime()
                // The server is asked at most once per 10 s, and at once while no token is held. A
                // call 5 s after a refresh gets the cached token.
                if (VideoUploader.cachedToken == null || currentTime - lastTokenRefreshTime > TOKEN_REFRESH_INTERVAL_MS) {
                    // A failed call or a response without data leaves lastTokenRefreshTime
                    // unchanged, so the next call asks the server again; the older cached token,
                    // or null, is returned below.
                    val response = SCRepo.fetchVideoOssToken()
                    if (response?.isSuccess == true) {
                        response.data?.let {
                            lastTokenRefreshTime = currentTime
                            Logger.info("get token from server expiration=${it.expiration}")
                            // The expiration is divided by 1000 with the remainder dropped before
                            // it goes into the token, so 3,600,500 becomes 3,600.
                            VideoUploader.cachedToken = OSSFederationToken(
                                it.accessKeyId,
                                it.accessKeySecret,
                                it.securityToken,
                                it.expiration / 1000
                            )
                            return VideoUploader.cachedToken
                        }
                    }
                }
                Logger.info("get token from cache expiration =" + VideoUploader.cachedToken?.expiration)
                return VideoUploader.cachedToken
            }
        }
    }

    /**
     * Returns the ETag on success or an empty string on failure, so callers must check for the
     * empty string instead of catching an exception. file is a local path and ossPath is the
     * object key.
     */
    suspend fun uploadFile2OSS(file: String, ossPath: String): String {
        val metadata = ObjectMetadata().apply {
            try {
                // The Base64 form of the file's MD5 digest, sent as Content-MD5 so the upload can
                // be checked against it.
                contentMD5 = BinaryUtil.calculateBase64Md5(file)
            } catch (e: Throwable) {
                // 计算失败时不设置MD5
            }
            //设置过期时间
            expirationTime = Date(System.currentTimeMillis() + EXPIRATION_MS)
        }
        // The file is passed by path, so the SDK reads it from disk when the put runs.
        val putRequest = PutObjectRequest(BUCKET_NAME, ossPath, file, metadata)
        return suspendCancellableCoroutine { continuation ->
            val task =
                ossClient.asyncPutObject(putRequest, object :
                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        Logger.debug("uploadFile2OSS  Success name=$file ossPath=$ossPath")
                        continuation.resume(result.eTag)
                    }

                    override fun onFailure(
                        request: PutObjectRequest,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Only a service error swaps in a new provider. That provider shares
                        // cachedToken and lastTokenRefreshTime, so it asks the server again only
                        // once 10 s have passed since the last refresh. A client error keeps the
                        // current provider.
                        if (serviceException != null) {
                            Logger.error("uploadFile2OSS name=$file errorMsg = ${serviceException.message}")
                            //更新ak
                            ossClient.updateCredentialProvider(getOSSProvider())
                        }
                        // Every failure resumes normally with an empty string instead of throwing
                        // into the coroutine.
                        continuation.resume("")
                        Logger.error("uploadFile2OSS name=$file Exception")
                    }
                })

            // Cancelling the waiting coroutine also cancels the OSS task.
            continuation.invokeOnCancellation {
                task.cancel()
            }
        }
    }

}
