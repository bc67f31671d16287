/*
 * Uploads a recorded video for a plate number, then polls a server check until it reports a final
 * outcome, publishing each outcome through resultLiveData as a ResultData. uploadFile runs on the
 * IO dispatcher in viewModelScope: it resolves the user id, builds a file key, uploads, then hands
 * the key to getResultStatus. getResultStatus asks once with type "1" and, when told to wait,
 * repeats with type "2" every retryInterval seconds until a success or terminal failure arrives.
 * failureMessage is filled by uploadFile and read by later result posts, so uploadFile must run
 * first for that text to be set.
 */
package com.cytavel.middle.securitycenter.vm

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.entity.CarCertResult
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.CarCheckRequest
import com.cytavel.middle.securitycenter.video.VideoUploader
import com.cytavel.publicbundle.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 视频上传vm
 */
class VideoUploadingVm : ViewModel() {

    /**
     * Failure text used for failed server results; empty until uploadFile fills it from resources.
     */
    private var failureMessage = ""
    val resultLiveData = MutableLiveData<ResultData>()

    //请求间隔时间（秒）
    var retryInterval = 3L

    /**
     * 为true时跳过结果查询
     */
    var isUploading = false

    /**
     * 上传文件
     */
    fun uploadFile(
        context: Context,
        filePath: String,
        plateNum: String
    ) {
        // Resolved before launching so failure posts from the coroutine already carry the
        // localized text.
        failureMessage = context.getString(R.string.sc_cert_upload_failed_default)
        viewModelScope.launch(Dispatchers.IO) {
            // A missing user accessor and a missing id both become "", which the next check
            // reports as not logged in with code 996.
            val userId = DBAccessor.getInstance().getUserDBAccessor()?.getUserId() ?: ""
            if (TextUtils.isEmpty(userId)) {
                resultLiveData.postValue(
                    ResultData(
                        true,
                        false,
                        context.getString(R.string.sc_cert_upload_not_login_failed),
                        code = "996"
                    )
                )
                return@launch
            }
            val oTime = System.currentTimeMillis()
            // The key joins user id, Base64 of the plate bytes and the current millisecond time,
            // so repeated uploads of one plate get distinct keys; the same key is later sent in
            // the check request.
            val fileKey = "${userId}_${Base64.encode(plateNum.toByteArray(), 0, plateNum.length)}_${
                System.currentTimeMillis()
            }"
            val isSuccess = VideoUploader.uploadFile2OSS(
                filePath,
                fileKey
            )
            // The uploader's returned string is only checked for emptiness; empty means failure,
            // and code 998 is posted without querying the server.
            if (TextUtils.isEmpty(isSuccess)) { //上传失败
                resultLiveData.postValue(
                    ResultData(
                        true,
                        false,
                        context.getString(R.string.sc_cert_upload_oss_failed),
                        code = "998"
                    )
                )
                return@launch
            }
            val bTime = System.currentTimeMillis()
            // Logs the upload duration in milliseconds.
            Logger.debug("${bTime - oTime}")

            getResultStatus(
                userId,
                fileKey,
                plateNum,
                "1"
            )
        }
    }

    /**
     * Maps a check response to a finished ResultData: a null response gives failure code 999,
     * otherwise success follows result.result, the message is null on success, and a null code
     * becomes "".
     */
    private fun postResult(result: CarCertResult?) {
        result?.apply {
            resultLiveData.postValue(
                ResultData(
                    true,
                    result.result,
                    if (result.result) null else failureMessage,
                    code = result.code ?: ""
                )
            )
        } ?: run {
            resultLiveData.postValue(
                ResultData(
                    true,
                    false,
                    failureMessage,
                    "999"
                )
            )
        }
    }

    /**
     * 查询结果
     * @param type 首次查询为1，轮询为2
     */
    suspend fun getResultStatus(
        userId: String,
        fileKey: String,
        plateNum: String,
        type: String
    ) {
        // While isUploading is true nothing is queried or posted, and since every polling round
        // re-enters here, setting it also ends an ongoing poll loop silently.
        if (isUploading) return
        val oTime = System.currentTimeMillis()
        val resp = SCRepo.checkCar(
            CarCheckRequest(
                userId,
                fileKey,
                plateNum,
                type
            )
        )
        val bTime = System.currentTimeMillis()
        Logger.debug("getResultStatus Time=${bTime - oTime}")
        val result = resp.data
        if (type == "1") { //首次查询
            // Code 1002 means the check is still pending; polling starts at once, so the first
            // type "2" query has no delay.
            if (result?.code == "1002") { //1002时改为轮询
                getResultStatus(
                    userId,
                    fileKey,
                    plateNum,
                    "2"
                )
                return
            }
            //其他情况当成功失败处理
            postResult(result)
            return
        } else {
            result?.apply {
                // Either a true result or code 1001 counts as success and is reported with code
                // 1001.
                if (result.result) { //校验成功
                    resultLiveData.postValue(
                        ResultData(
                            true,
                            true,
                            null,
                            code = "1001"
                        )
                    )
                    return
                }
                if (result.code == "1001") {
                    resultLiveData.postValue(
                        ResultData(
                            true,
                            true,
                            null,
                            code = "1001"
                        )
                    )
                    return
                }
                //2001、2002直接返回失败，其他情况继续轮询
                if (result.code == "2001" || result.code == "2002") {
                    // Codes 2001 and 2002 end polling as a failure using failureMessage.
                    resultLiveData.postValue(
                        ResultData(
                            true,
                            false,
                            failureMessage,
                            code = result.code ?: "999"
                        )
                    )
                } else {
                    // With retryInterval 3 the coroutine waits 3000 ms before the next query; any
                    // code other than 1001, 2001 or 2002 keeps polling.
                    delay(retryInterval * 1000)
                    getResultStatus(
                        userId,
                        fileKey,
                        plateNum,
                        "2"
                    )
                    return
                }
            } ?: run {
                //无结果
                delay(retryInterval * 1000)
                // A response without data is retried the same way after the same delay.
                getResultStatus(
                    userId,
                    fileKey,
                    plateNum,
                    "2"
                )
                return
            }
        }
    }

    /**
     * Every value posted here has isFinish true; code holds the server code or the local codes
     * 996, 998 or 999.
     */
    class ResultData(
        val isFinish: Boolean,
        val isSuccess: Boolean,
        val message: String?,
        val code: String
    )
}
