/*
 * Downloads a voice file from Alibaba Cloud OSS into a local file and reports success as a
 * Boolean. downVoiceFile asks getOSSClient for a client, which first gets a federation token from
 * getOSSFederationToken and then builds an OSSClient around it. The token is cached for five
 * minutes and refreshed through VBRepo.requestOSSConfig, and that same response sets bucketName.
 * downLoadFileFromOSS finds the local path through VBVoiceFileHelper, starts an asynchronous
 * GetObject and suspends until the callback has streamed the content to disk. Because bucketName
 * is only filled by a token fetch, a token must be obtained before any object request is built.
 */
package com.cytavel.vehicle.middle.voice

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
import com.cytavel.vehicle.vb.VBVoiceFileHelper
import com.cytavel.vehicle.vb.model.api.OSSConfigRequest
import com.cytavel.vehicle.vb.net.VBRepo
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume

/**
 * 阿里云OSS工具类
 */
class VBAliOSSHelper(private val context: Context) {

    /**
     * Token from the last successful config request, or null until the first one succeeds.
     */
    private var federationToken: OSSFederationToken? = null
    /**
     * Wall-clock millis of that request; the initial 0 makes the elapsed time exceed the interval,
     * so the first call always fetches.
     */
    private var tokenTimestamp = 0L
    /**
     * Bucket from the same config response, read when building the GetObjectRequest.
     */
    private var bucketName: String? = null

    /**
     * Builds a new client on every call; returns null when no token is available or construction
     * throws.
     */
    private suspend fun getOSSClient(): OSSClient? {
        val token = getOSSFederationToken() ?: return null
        return try {
            // The provider returns the token captured here rather than fetching one itself.
            val credentialProvider = object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken = token
            }
            Logger.e(TAG, "getOSSClient")
            val conf = ClientConfiguration()
            // Values are in milliseconds: 15 * 1000 = 15 seconds for both connect and socket
            // timeouts.
            conf.connectionTimeout = 15 * 1000
            conf.socketTimeout = 15 * 1000
            conf.maxConcurrentRequest = 5
            conf.maxErrorRetry = 2
            OSSClient(
                context.applicationContext,
                OSS_ENDPOINT,
                credentialProvider,
                conf
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, e.message)
            null
        }
    }

    /**
     * For example, a token cached at time t and requested at t + 4 min is returned unchanged,
     * while a request at t + 5 min triggers a new config call.
     */
    private suspend fun getOSSFederationToken(): OSSFederationToken? {
        val time = System.currentTimeMillis() - tokenTimestamp
        if (time < TOKEN_REFRESH_INTERVAL_MS) {
            // If the token is null after an earlier failed fetch, this falls through and the
            // request is retried.
            federationToken?.let { return it }
        }
        val response = VBRepo.requestOSSConfig(OSSConfigRequest())
        if (response.isSuccess && response.data != null) {
            // The timestamp, bucket and token change only on success; a failed response returns
            // null but keeps the previous values.
            tokenTimestamp = System.currentTimeMillis()
            val data = response.data!!
            bucketName = data.bucketName
            val federationToken = OSSFederationToken(
                data.accessKeyId,
                data.accessKeySecret,
                data.securityToken,
                data.expiration ?: ""
            )
            this.federationToken = federationToken
            return federationToken
        }
        return null
    }

    /**
     * 从云平台下载语音文件
     */
    suspend fun downVoiceFile(fileName: String?): Boolean {
        // Returns false without attempting a download when no client could be built.
        val ossClient = getOSSClient() ?: return false
        return downLoadFileFromOSS(
            ossClient,
            fileName
        )
    }

    /**
     * 下载文件
     */
    private suspend fun downLoadFileFromOSS(ossClient: OSSClient, fileName: String?): Boolean {
        Logger.e(TAG, "downLoadFileFromOSS")
        // A null fileName returns false; the same name is used both for the local file lookup and
        // as the OSS object key.
        val file = VBVoiceFileHelper.getVoiceFile(context, fileName ?: return false)
        val filePath = file?.absolutePath
        if (filePath.isNullOrEmpty()) {
            return false
        }
        val get = GetObjectRequest(bucketName, fileName)
        // Suspends until either callback resumes with the outcome.
        return suspendCancellableCoroutine { cancellableContinuation ->
            ossClient.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
                override fun onSuccess(request: GetObjectRequest?, result: GetObjectResult) {
                    try {
                        Logger.e(TAG, "下载成功")
                        val inputStream = result.objectContent
                        // Copies in 2048-byte chunks; the use blocks close both streams even when
                        // an IOException is thrown.
                        val data = ByteArray(2048)
                        var len: Int
                        inputStream.use {
                            FileOutputStream(filePath).use { os ->
                                while (inputStream.read(data).also { len = it } != -1) {
                                    os.write(data, 0, len)
                                }
                            }
                        }
                        // Resumes with true only after the whole stream has been written.
                        cancellableContinuation.resume(true)
                    } catch (e: IOException) {
                        Logger.e(TAG, "下载失败 $e")
                        cancellableContinuation.resume(false)
                    }
                }

                override fun onFailure(
                    request: GetObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Either exception may be null, so both are logged through safe calls.
                    Logger.e(TAG, clientException?.message)
                    Logger.e(TAG, serviceException?.message)
                    cancellableContinuation.resume(false)
                }
            })
        }
    }

    companion object {
        private const val TAG = "VBAliOSSHelper"

        /**
         * The getter rereads the environment setting on every access and falls back to a built-in
         * Hangzhou endpoint when it is unset.
         */
        private val OSS_ENDPOINT get() = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_OSS_ENDPOINT) ?: "http://oss-cn-hangzhou.aliyuncs.com"

        /**
         * 5 * 60 * 1000 = 300000 ms, five minutes.
         */
        private const val TOKEN_REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    }
}
