/*
 * Uploads recorded audio files, described by database entries, to an object storage bucket and
 * writes each result back to the database. uploadEntityList2OSS walks the list on an IO coroutine,
 * drops entries whose file is missing or nearly empty, and passes each remaining file to
 * uploadFile2OSS, which suspends on the client's async put and returns the eTag. One OSS client is
 * built lazily and gets short-lived credentials from a provider that fetches them from the server
 * and caches them in this object's fields. Entries are uploaded one after another, and only those
 * that got an eTag are returned.
 */
package com.cytavel.middle.securitycenter.audiorecord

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
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.middle.securitycenter.config.AudioConfigManager
import com.cytavel.middle.securitycenter.db.AudioRecordDBHelper
import com.cytavel.middle.securitycenter.db.AudioRecordEntity
import com.cytavel.middle.securitycenter.db.deleteByFilePath
import com.cytavel.middle.securitycenter.db.updateAudioRecord
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.util.getMediaDuration
import com.cytavel.publicbundle.logger.Logger
import java.io.File
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

//负责音频后台上传
object AudioUploader {

    /**
     * Elapsed-realtime stamp of the last successful token fetch; 0 until the first one.
     */
    private var lastTokenRefreshTime = 0L  //上次刷新token时间
    private const val tokenRefreshIntervalMillis = 10 * 1000L //刷新token时间间隔
    /**
     * Held on the object, not the provider, so every provider from getOssProvider, including one
     * installed after a server error, shares this cache.
     */
    private var cachedToken: OSSFederationToken? = null
    /**
     * Read only once, when the lazy client is built; the fixed endpoint is used when the setting
     * is null.
     */
    private val endpoint get() = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_OSS_ENDPOINT) ?: "https://oss-cn-hangzhou.aliyuncs.com"
    private const val bucketName = "avenger-safe-data"
    private val coroutineSupport = CoroutineSupport()
    /**
     * 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which is past the Int range, so the L keeps the
     * arithmetic in Long.
     */
    private const val retentionMillis = 90 * 24 * 60 * 60 * 1000L //90天
    /**
     * 15,000 ms, used for both the connection and the socket timeout.
     */
    private const val timeoutMillis = 15 * 1000
    private const val maxRetries = 5
    private const val poolSize = 2

    private fun getOssClient(): OSS {
        return ossClient
    }

    /**
     * Renames the JVM getter, whose default name getOssClient would clash with the function above.
     */
    @get:JvmName("lazyOssClient")
    private val ossClient: OSS by lazy {
        val conf = ClientConfiguration()
        conf.connectionTimeout = timeoutMillis
        conf.socketTimeout = timeoutMillis
        conf.maxErrorRetry = maxRetries
        val dispatcher = Dispatcher()
        // Lets at most 2 requests run at once against the endpoint host.
        dispatcher.maxRequestsPerHost = poolSize
        val okHttpClient = OkHttpClient.Builder()
        okHttpClient.dispatcher(dispatcher)
        conf.okHttpClient = okHttpClient.build()
        val ossProvider = getOssProvider()
        OSSClient(Utils.getApp(), endpoint, ossProvider, conf)
    }



    private fun getOssProvider(): OSSFederationCredentialProvider {
        return object : OSSFederationCredentialProvider() {
            @Throws(ClientException::class)
            override fun getFederationToken(): OSSFederationToken? {
                val nowElapsedRealtime = SystemClock.elapsedRealtime()
                // Asks the server at most once every 10 s. Within that window, or when the fetch
                // fails, the cached token is returned, which is null before the first success.
                // While no token is held it asks at once, however soon after boot.
                if (this@AudioUploader.cachedToken == null || nowElapsedRealtime - lastTokenRefreshTime > tokenRefreshIntervalMillis) {
                    val response = SCRepo.fetchOssToken()
                    if (response?.isSuccess == true) {
                        response.data?.let {
                            lastTokenRefreshTime = nowElapsedRealtime
                            Logger.w("get token from server expiration=${it.expiration}")
                            this@AudioUploader.cachedToken = OSSFederationToken(
                                it.accessKeyId,
                                it.accessKeySecret,
                                it.securityToken,
                                it.expiration / 1000
                            )
                            return this@AudioUploader.cachedToken
                        }
                    }
                }
                Logger.w("get token from cache expiration =${this@AudioUploader.cachedToken?.expiration}")
                return this@AudioUploader.cachedToken
            }
        }
    }

    private suspend fun uploadFile2OSS(entity: AudioRecordEntity): String {
        val metadata = ObjectMetadata()
        try {
            // The MD5 is best effort: if it cannot be computed, the put is sent without
            // Content-MD5.
            metadata.contentMD5 = BinaryUtil.calculateBase64Md5(entity.path)
        } catch (ignore: Throwable) {
        }
        val now = Date()
        val expireTimeMillis = now.time + retentionMillis
        val expireDate = Date(expireTimeMillis)
        // Asks storage to expire the object 90 days after this upload starts.
        metadata.expirationTime = expireDate
        val file = File(entity.path)
        val name = file.name
        val putObjectRequest =
            PutObjectRequest(bucketName, entity.ossPath, entity.path, metadata)
        // Suspends until exactly one callback resumes it, with the eTag or with the exception.
        return suspendCancellableCoroutine { cont ->
            val task = getOssClient().asyncPutObject(
                putObjectRequest,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        Logger.info("uploadFile2OSS  Success name=$name url=${entity.ossPath}")
                        //upload successfully,get OSS file eTag
                        cont.resume(result.eTag)
                    }

                    override fun onFailure(
                        request: PutObjectRequest,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Request exception
                        when {
                            serviceException != null -> {
                                // Serverside exception
                                Logger.d("uploadFile2OSS name=$name errorMsg = ${serviceException.message}")
                                //refresh credential provider
                                getOssClient().updateCredentialProvider(getOssProvider())
                                cont.resumeWithException(serviceException)
                            }
                            clientException != null -> {
                                // Client exception,such as network exception
                                Logger.d("uploadFile2OSS name=$name errorMsg = ${clientException.message}")
                                cont.resumeWithException(clientException)
                            }
                            else -> {
                                val e = Exception("Unknown Exception")
                                cont.resumeWithException(e)
                                Logger.d("uploadFile2OSS name=$name Unknown Exception")
                            }
                        }
                    }
                })

            // Cancelling the calling coroutine cancels the running put task.
            cont.invokeOnCancellation { task.cancel() }
        }
    }

    suspend fun uploadEntityList2OSS(
        targetList: MutableList<AudioRecordEntity>
    ): List<AudioRecordEntity> {
        // Work runs on Dispatchers.IO in coroutineSupport, and the caller resumes once, with the
        // empty list or with the full result.
        return suspendCoroutine {
            coroutineSupport.launch(Dispatchers.IO) {
                Logger.w("doUpload count =${targetList.size} ...")
                if (targetList.isEmpty()) {
                    it.resume(emptyList())
                    return@launch
                }
                val uploadedList: MutableList<AudioRecordEntity> = mutableListOf()
                for (audioRecordEntity in targetList) {
                    // The file still being recorded is skipped, with its row kept, so a later pass
                    // can upload it.
                    if (audioRecordEntity.path == SCAudioManager.getCurrentFilePath()) {
                        Logger.info("doUpload ignore current recoding path =${audioRecordEntity.path}")
                        continue
                    }
                    val file = File(audioRecordEntity.path)
                    if (!file.exists()) {
                        //删除数据库
                        Logger.d("doUpload path =${audioRecordEntity.path} not exists delete form db")
                        // A row whose file is gone is removed, so it is not retried.
                        AudioRecordDBHelper.deleteByFilePath(audioRecordEntity.path)
                        continue
                    }
                    val time = audioRecordEntity.duration
                    //如果判断是空白录音，删除本地文件不再上传
                    if (time == 0L ||
                        time > AudioConfigManager.getInstance().getSegmentDuration() + 2 * 1000) {
                        audioRecordEntity.duration = getMediaDuration(audioRecordEntity.path).toLong()
                        // Files of 100 or less are deleted from disk and database rather than
                        // uploaded.
                        if (audioRecordEntity.duration <= 100) { //0.1s
                            Logger.d("doUpload path =${audioRecordEntity.path} real duration=${audioRecordEntity.duration} so delete")
                            file.delete()
                            AudioRecordDBHelper.deleteByFilePath(audioRecordEntity.path)
                            continue
                        }
                    }
                    // Any exception makes the eTag null, so the entry is left out of the result
                    // and its row is not marked uploaded.
                    val ossEtag = try {
                        uploadFile2OSS(audioRecordEntity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (!ossEtag.isNullOrEmpty()) {
                        // Status 1 and the eTag are saved before the entry is added to the
                        // returned list.
                        audioRecordEntity.uploadStatus = 1
                        audioRecordEntity.ossResult = ossEtag
                        AudioRecordDBHelper.updateAudioRecord(audioRecordEntity)
                        uploadedList.add(audioRecordEntity)
                    }
                }
                Logger.info("doUpload count =${uploadedList.size} finish ---")
                it.resume(uploadedList)
            }
        }
    }
}
