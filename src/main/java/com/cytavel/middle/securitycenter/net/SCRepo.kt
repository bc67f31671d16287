/*
 * Wraps the security-center HTTP endpoints behind one stateless singleton, each call picking the
 * Retrofit instance for a business type from FetchManager and creating a SecurityCenterService on
 * it. Three fetchers run a blocking execute() and turn a non-2xx status or empty body into null.
 * The rest are suspend functions that await the call and return the HiResponse as is or passed
 * through ApiResult.result. No state is shared between calls, so they can be made in any order.
 * The exceptions are that submitRecordStatus posts a refresh event after its call, and
 * reportAudioRecords derives end times across the whole list before sending it.
 */
package com.cytavel.middle.securitycenter.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.middle.securitycenter.audiorecord.VolumeRecorder
import com.cytavel.middle.securitycenter.db.AudioRecordEntity
import com.cytavel.middle.securitycenter.entity.CarCertResult
import com.cytavel.middle.securitycenter.entity.SCSafeGuaranteeRefreshEvent
import com.cytavel.middle.securitycenter.net.request.AudioConfigRequest
import com.cytavel.middle.securitycenter.net.request.CarCheckRequest
import com.cytavel.middle.securitycenter.net.request.ConfirmCanOpenRequest
import com.cytavel.middle.securitycenter.net.request.EmergencyContactRequest
import com.cytavel.middle.securitycenter.net.request.GetAutoShareRequest
import com.cytavel.middle.securitycenter.net.request.GetLatestPaxJourneyRequest
import com.cytavel.middle.securitycenter.net.request.GetRecordStatusRequest
import com.cytavel.middle.securitycenter.net.request.GetSoundStatusByDriverIdRequest
import com.cytavel.middle.securitycenter.net.request.GetTCPFeedbackRequest
import com.cytavel.middle.securitycenter.net.request.OSSUploadTokenRequest
import com.cytavel.middle.securitycenter.net.request.RecordAuthorizeRequest
import com.cytavel.middle.securitycenter.net.request.ReportAudioRecordEntity
import com.cytavel.middle.securitycenter.net.request.ReportAudioRecordRequest
import com.cytavel.middle.securitycenter.net.request.SCSendEmergencySMSRequest
import com.cytavel.middle.securitycenter.net.request.SafeGuaranteeRequest
import com.cytavel.middle.securitycenter.net.request.SaveCallPoliceRequest
import com.cytavel.middle.securitycenter.net.request.SecurityCenterMainRequest
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.request.UpdateAutoShareRequest
import com.cytavel.middle.securitycenter.net.request.UpdateEmergencyRequest
import com.cytavel.middle.securitycenter.net.request.VideoOSSRequest
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult as AutoShareInfoResult
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.GetSoundStatusByDriverIdResult
import com.cytavel.eco_middle_business.data.business.security.model.LatestPaxJourney
import com.cytavel.middle.securitycenter.net.result.OSSTokenResult
import com.cytavel.middle.securitycenter.net.result.RecordAuthResult
import com.cytavel.middle.securitycenter.net.result.ReportAudioRecordResult
import com.cytavel.middle.securitycenter.net.result.SafeGuaranteeResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult as SecurityMainResult
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await

import org.greenrobot.eventbus.EventBus

/**
 * Stateless, so calls from several coroutines or threads share no mutable data here; every method
 * calls create on the Retrofit instance again.
 */
object SCRepo {
    /**
     * Blocks the calling thread in execute(). Unlike fetchAudioConfig and fetchVideoOssToken,
     * exceptions from execute() are not caught here, so network errors reach the caller instead of
     * becoming null.
     */
    fun fetchOssToken(): HiResponse<OSSTokenResult>? {
        val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).getOssUploadToken(OSSUploadTokenRequest()).execute()
        if (result.isSuccessful) {
            result.body()?.let {
                return it
            }
        }
        return null
    }

    /**
     * Blocking, uses the PLATFORM business type, and yields null in three cases: a non-successful
     * HTTP status, a null body, or an exception.
     */
    fun fetchAudioConfig(request: AudioConfigRequest): HiResponse<Map<String, String>>? {
        try {
            val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                    .create(SecurityCenterService::class.java).getAudioConfig(request).execute()
            if (result.isSuccessful) {
                result.body()?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            // After the stack trace is printed, control falls through to the null return, so
            // callers cannot tell a thrown error from an unsuccessful response.
            e.printStackTrace()
        }
        return null
    }

    /**
     * The id is passed straight into GetAutoShareRequest, and the awaited response is handed to
     * ApiResult.result without further checks.
     */
    suspend fun getAutoShareInfo(id: Int): ApiResult<AutoShareInfoResult?> {
        return ApiResult.result(FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).getAutoShareInfo(GetAutoShareRequest(id)).await())
    }

    /**
     * Returns the awaited HiResponse unwrapped, so the caller inspects status and data itself.
     */
    suspend fun checkCar(request: CarCheckRequest): HiResponse<CarCertResult> {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).checkCar(request).await()
    }

    suspend fun submitTcpFeedback(request: GetTCPFeedbackRequest): HiResponse<Any?> {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).submitTcpFeedback(request).await()
    }

    /**
     * The ECOTAXI methods in this object return ApiResult, except fetchOssToken. The PLATFORM ones
     * mostly return the raw HiResponse.
     */
    suspend fun sendEmergencySms(request: SCSendEmergencySMSRequest): ApiResult<out Any> {
        return ApiResult.result(FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).sendEmergencySms(request).await())
    }

    suspend fun getSafeGuarantee(request: SafeGuaranteeRequest): HiResponse<SafeGuaranteeResult?> {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).getSafeGuarantee(request).await()
    }

    suspend fun saveCallPolice(request: SaveCallPoliceRequest): ApiResult<out Any> {
        val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).saveCallPolice(request).await()
        return ApiResult.result(result)
    }

    suspend fun getSecurityCenterData(request: SecurityCenterMainRequest): ApiResult<SecurityMainResult> {
        val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).getSecurityCenterData(request).await()
        return ApiResult.result(result)
    }

    /**
     * Submits the status and then notifies listeners to refresh the safe-guarantee view.
     */
    suspend fun submitRecordStatus(request: SubmitRecordRequest): ApiResult<Boolean> {
        val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).submitRecordStatus(request).await()
        // Runs only after await returns, so a thrown network error skips the event. It is posted
        // whatever the response content is, including a business failure.
        EventBus.getDefault().post(SCSafeGuaranteeRefreshEvent())
        return ApiResult.result(result)
    }

    suspend fun updateAutoShareInfo(request: UpdateAutoShareRequest): ApiResult<out Any> {
        val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).updateAutoShareInfo(request).await()
        return ApiResult.result(result)
    }

    /**
     * Fills a mutable RecordAuthorizeRequest field by field instead of using constructor
     * arguments.
     */
    suspend fun authorizeRecord(sceneNo: String, userType: String): HiResponse<RecordAuthResult> {
        val request = RecordAuthorizeRequest()
        request.sceneNo = sceneNo
        request.userType = userType
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).authorizeRecord(request).await()
    }

    /**
     * The contacts travel as one pre-serialised string; no parsing or validation happens here.
     */
    suspend fun updateEmergencyContacts(contacts: String): ApiResult<out Any> {
        val request = UpdateEmergencyRequest()
        request.contacts = contacts
        return ApiResult.result(FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).updateEmergencyContacts(request).await())
    }

    /**
     * The only call that uses the HITCH business type. It sends every fragment in one request and
     * returns the awaited HiResponse.
     */
    suspend fun reportAudioRecords(list: List<AudioRecordEntity>): HiResponse<ReportAudioRecordResult> {
        // 根据recordStartTime计算出最终的endTime
        val endTimeMap = mutableMapOf<String, Long>()
        // A first pass over the whole list is needed, because each fragment's recordEndTime
        // depends on the latest fragment of its recording, which may come later in the list.
        list.forEach {
            // Fragments group by order and recording start. Two recordings of the same order with
            // different recordStartTime values stay separate.
            val groupKey = "${it.orderId}_${it.recordStartTime}"
            // Keeps the maximum split end per group, starting from 0. Example: fragments of order
            // A with recordStartTime 1000 at split 1000 lasting 500, then at split 1500 lasting
            // 400, leave "A_1000" at 1900. A group whose split ends are all 0 or less never gets a
            // key.
            if ((endTimeMap[groupKey] ?: 0L) < (it.splitStartTime + it.duration)) {
                endTimeMap[groupKey] = (it.splitStartTime + it.duration)
            }
        }
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType)
                .create(SecurityCenterService::class.java).reportAudioRecords(ReportAudioRecordRequest(
                list.map {
                    // One report entity per input fragment, in the same order. An empty list sends
                    // a request with an empty list.
                    ReportAudioRecordEntity().apply {
                        ossPath = it.ossPath
                        ossResult = it.ossResult
                        recordStartTime = it.recordStartTime
                        // Every fragment of a group shares the group's latest end, so both
                        // fragments in the example above report 1900. This is null when the group
                        // never entered the map.
                        recordEndTime = endTimeMap["${it.orderId}_${it.recordStartTime}"]
                        orderGuid = it.orderId
                        orderStatus = it.orderStatus
                        role = it.roleType
                        splitRecordStartTime = it.splitStartTime
                        // The fragment's own end, unlike recordEndTime. In the example the values
                        // are 1500 and 1900.
                        splitRecordEndTime = it.splitStartTime + it.duration
                        // The volume entity is looked up by order, fragment index and local path.
                        // A null result leaves the matching decibel field null instead of failing
                        // the report.
                        decibelMin = VolumeRecorder.loadVolumeEntity(it.orderId, it.fragmentIndex, it.path)?.decibelMin
                        decibelMax = VolumeRecorder.loadVolumeEntity(it.orderId, it.fragmentIndex, it.path)?.decibelMax
                        decibelAvg = VolumeRecorder.loadVolumeEntity(it.orderId, it.fragmentIndex, it.path)?.decibelAvg
                    }
                }
        )).await()
    }

    /**
     * Takes no parameters; the request is created empty.
     */
    suspend fun getEmergencyContacts(): ApiResult<String> {
        val request = EmergencyContactRequest()
        return ApiResult.result(FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).getEmergencyContacts(request).await())
    }

    /**
     * Same blocking null-on-failure contract as fetchAudioConfig, but it requests the video upload
     * token on the PLATFORM business type.
     */
    fun fetchVideoOssToken(): HiResponse<OSSTokenResult>? {
        try {
            val result = FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                    .create(SecurityCenterService::class.java).getVideoOssToken(VideoOSSRequest()).execute()
            if (result.isSuccessful) {
                result.body()?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the latest passenger journey for the given id through ApiResult, like the other
     * ECOTAXI calls.
     */
    suspend fun getLatestJourney(id: Int): ApiResult<LatestPaxJourney> {
        val request = GetLatestPaxJourneyRequest(id)
        return ApiResult.result(FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType)
                .create(SecurityCenterService::class.java).getLatestJourney(request).await())
    }

    /**
     * The order id is the only input. The Boolean in the response comes from the server unchanged.
     */
    suspend fun confirmCanOpen(orderId: String): HiResponse<Boolean> {
        val request = ConfirmCanOpenRequest(orderId)
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).confirmCanOpen(request).await()
    }

    /**
     * Sends an empty request, so any identity the server needs must come from outside the request
     * body.
     */
    suspend fun getRecordStatus(): HiResponse<GetRecordStatusResult> {
        val request = GetRecordStatusRequest()
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).getRecordStatus(request).await()
    }

    /**
     * Despite the name, no driver id is passed here. The request is built empty, as in
     * getRecordStatus.
     */
    suspend fun getSoundStatusByDriverId(): HiResponse<GetSoundStatusByDriverIdResult> {
        val request = GetSoundStatusByDriverIdRequest()
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(SecurityCenterService::class.java).getSoundStatusByDriverId(request).await()
    }
}
