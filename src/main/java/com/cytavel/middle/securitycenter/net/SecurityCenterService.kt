/*
 * Declares the Retrofit calls of the security-centre gateway. Each method takes one request object
 * as the JSON body and returns an unexecuted Call of HiResponse around the typed answer. No method
 * gives a path; the request class's @ActionValue names the action. Sixteen of the twenty methods
 * carry @MustLogin; getAudioConfig, submitTcpFeedback, getSafeGuarantee and getSecurityCenterData
 * do not.
 */
package com.cytavel.middle.securitycenter.net

import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.LatestPaxJourney
import com.cytavel.middle.securitycenter.entity.CarCertResult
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
import com.cytavel.middle.securitycenter.net.request.ReportAudioRecordRequest
import com.cytavel.middle.securitycenter.net.request.SCSendEmergencySMSRequest
import com.cytavel.middle.securitycenter.net.request.SafeGuaranteeRequest
import com.cytavel.middle.securitycenter.net.request.SaveCallPoliceRequest
import com.cytavel.middle.securitycenter.net.request.SecurityCenterMainRequest
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.request.UpdateAutoShareRequest
import com.cytavel.middle.securitycenter.net.request.UpdateEmergencyRequest
import com.cytavel.middle.securitycenter.net.request.VideoOSSRequest
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.GetSoundStatusByDriverIdResult
import com.cytavel.middle.securitycenter.net.result.OSSTokenResult
import com.cytavel.middle.securitycenter.net.result.RecordAuthResult
import com.cytavel.middle.securitycenter.net.result.ReportAudioRecordResult
import com.cytavel.middle.securitycenter.net.result.SafeGuaranteeResult
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The security-centre gateway calls; each request names its action. */
interface SecurityCenterService {
    /**
     * Gives a temporary OSS credential (key id, secret, security token, expiration in
     * milliseconds). It is the same result type as getVideoOssToken; only the action in the
     * request differs.
     */
    @MustLogin @POST fun getOssUploadToken(@Body request: OSSUploadTokenRequest): Call<HiResponse<OSSTokenResult>>
    @MustLogin @POST fun getVideoOssToken(@Body request: VideoOSSRequest): Call<HiResponse<OSSTokenResult>>
    /**
     * Unlike most calls, the answer is a plain string-to-string map rather than a typed result
     * class.
     */
    @POST fun getAudioConfig(@Body request: AudioConfigRequest): Call<HiResponse<Map<String, String>>>
    @MustLogin @POST fun getAutoShareInfo(@Body request: GetAutoShareRequest): Call<HiResponse<EcoAutoShareInfoResult?>>
    /**
     * The answer body is typed Any; AutoShareVm only checks whether the result was an
     * ApiResult.Success.
     */
    @MustLogin @POST fun updateAutoShareInfo(@Body request: UpdateAutoShareRequest): Call<HiResponse<Any>>
    /**
     * CarCertResult.result is true when the plate matched. When it is false, code and
     * failureMessage say why.
     */
    @MustLogin @POST fun checkCar(@Body request: CarCheckRequest): Call<HiResponse<CarCertResult>>
    /**
     * Like the other Any-typed calls, only the outcome matters, but here the data may also be
     * null.
     */
    @POST fun submitTcpFeedback(@Body request: GetTCPFeedbackRequest): Call<HiResponse<Any?>>
    @MustLogin @POST fun sendEmergencySms(@Body request: SCSendEmergencySMSRequest): Call<HiResponse<Any>>
    /**
     * The data is nullable, so a successful answer may carry no guarantee panel.
     */
    @POST fun getSafeGuarantee(@Body request: SafeGuaranteeRequest): Call<HiResponse<SafeGuaranteeResult?>>
    @MustLogin @POST fun saveCallPolice(@Body request: SaveCallPoliceRequest): Call<HiResponse<Any>>
    @POST fun getSecurityCenterData(@Body request: SecurityCenterMainRequest): Call<HiResponse<EcoSecurityMainResult>>
    /**
     * The server answers with a Boolean. Once a status is submitted, guarantee views are told to
     * reload through SCSafeGuaranteeRefreshEvent.
     */
    @MustLogin @POST fun submitRecordStatus(@Body request: SubmitRecordRequest): Call<HiResponse<Boolean>>
    @MustLogin @POST fun authorizeRecord(@Body request: RecordAuthorizeRequest): Call<HiResponse<RecordAuthResult>>
    /**
     * The data is one string: the AES-encrypted JSON list of contacts. EmergencyContactVm.parse
     * decrypts it and reads it as EmergencyContact items.
     */
    @MustLogin @POST fun getEmergencyContacts(@Body request: EmergencyContactRequest): Call<HiResponse<String>>
    /**
     * Takes the whole list again, encrypted the same way, in UpdateEmergencyRequest.contacts.
     */
    @MustLogin @POST fun updateEmergencyContacts(@Body request: UpdateEmergencyRequest): Call<HiResponse<Any>>
    @MustLogin @POST fun reportAudioRecords(@Body request: ReportAudioRecordRequest): Call<HiResponse<ReportAudioRecordResult>>
    @MustLogin @POST fun getLatestJourney(@Body request: GetLatestPaxJourneyRequest): Call<HiResponse<LatestPaxJourney>>
    /**
     * Asks about a single order (ConfirmCanOpenRequest.orderGuid) and answers with a Boolean.
     */
    @MustLogin @POST fun confirmCanOpen(@Body request: ConfirmCanOpenRequest): Call<HiResponse<Boolean>>
    @MustLogin @POST fun getRecordStatus(@Body request: GetRecordStatusRequest): Call<HiResponse<GetRecordStatusResult>>
    /**
     * Gives the same single soundAuthStatus field as getRecordStatus, in its own result class.
     */
    @MustLogin @POST fun getSoundStatusByDriverId(@Body request: GetSoundStatusByDriverIdRequest): Call<HiResponse<GetSoundStatusByDriverIdResult>>
}
