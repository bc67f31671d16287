/*
 * Holds the request bodies of the security-centre gateway. Each class extends BaseApiModel, and
 * its @ActionValue names the action it is posted under. Fields become the JSON body. Classes
 * without a constructor (RecordAuthorizeRequest, UpdateEmergencyRequest) are filled by setting
 * properties after construction. Classes with no fields at all send only what BaseApiModel
 * carries.
 */
package com.cytavel.middle.securitycenter.net.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** Security-centre gateway requests (SCRepo): each is posted as its own JSON body under its action. */

@ActionValue("platform.safe.getOssToken")
class OSSUploadTokenRequest : BaseApiModel()

@ActionValue("platform.safe.getVideoOssToken")
class VideoOSSRequest : BaseApiModel()

/**
 * keys lists the config entries asked for; the answer is a string map.
 */
@ActionValue("platform.safe.audioConfig")
class AudioConfigRequest(var keys: List<String>? = null) : BaseApiModel()

@ActionValue("taxi.usercenter.autoshare.info")
class GetAutoShareRequest(var journeyType: Int) : BaseApiModel()

/**
 * AutoShareVm fills only one group: the inner fields or the cross fields. The other group's fields
 * stay null in the request.
 */
@ActionValue("taxi.usercenter.autoshare.update")
class UpdateAutoShareRequest(
    var crossStatus: Int? = null,
    var innerStatus: Int? = null,
    var crossStartTime: String? = null,
    var crossEndTime: String? = null,
    var innerStartTime: String? = null,
    var innerEndTime: String? = null
) : BaseApiModel()

/**
 * Every field is nullable, and the constructor requires all four, so a caller must pass null
 * explicitly for an unknown value.
 */
@ActionValue("platform.safe.carCert.check")
class CarCheckRequest(var userId: String?, var fileKey: String?, var plateNum: String?, var type: String?) : BaseApiModel()

@ActionValue("platform.safe.tcpFeedback")
class GetTCPFeedbackRequest(var orderGuid: String? = null, var sceneNo: String? = null, var feedback: String? = null) : BaseApiModel()

/**
 * Defaults are "" and 0, not null, so any field a caller leaves out still has a value.
 */
@ActionValue("taxi.safe.pax.sendSms")
class SCSendEmergencySMSRequest(
    var phone: String = "",
    var longAddr: String = "",
    var lon: String = "",
    var lat: String = "",
    var shareUrl: String = "",
    var name: String = "",
    var orderGuid: String = "",
    var productType: Int = 0
) : BaseApiModel()

@ActionValue("platform.safe.guarantee")
class SafeGuaranteeRequest(var orderGuid: String? = null, var userType: Int? = null, var productType: Int? = null) : BaseApiModel()

/**
 * CallPoliceVm.callPolice sets only orderGuid, userType and productType by name, leaving the rest
 * at "". reportCallPoliceInfo passes all nine by position, so the parameter order here must stay
 * in step with that call.
 */
@ActionValue("taxi.safe.saveCallPoliceInfo")
class SaveCallPoliceRequest(
    var mobile: String = "",
    var address: String = "",
    var plateNum: String = "",
    var orderStatus: String = "",
    var userType: String = "",
    var orderGuid: String = "",
    var productType: Int = 0,
    var longitude: String = "",
    var latitude: String = ""
) : BaseApiModel()

@ActionValue("taxi.ecosafe.securityCenterTips")
class SecurityCenterMainRequest(var userType: Int? = null, var productType: Int? = null) : BaseApiModel()

/**
 * userType, status and sceneNo are required strings; only orderGuid may be null.
 */
@ActionValue("platform.safe.submitRecordStatus")
class SubmitRecordRequest(var userType: String, var orderGuid: String?, var status: String, var sceneNo: String) : BaseApiModel()

/**
 * Both fields start null and are set after the object is built.
 */
@ActionValue("platform.safe.recordAuthorize")
class RecordAuthorizeRequest : BaseApiModel() {
    var sceneNo: String? = null
    var userType: String? = null
}

@ActionValue("taxi.onlinecar.updateEmergencyContacts")
class UpdateEmergencyRequest : BaseApiModel() {
    /** The AES-encrypted JSON list of all contacts. */
    var contacts: String? = null
}

@ActionValue("taxi.onlinecar.getEmergencyContacts")
class EmergencyContactRequest : BaseApiModel()

/**
 * Carries a batch of segments; the result, ReportAudioRecordResult, gives the title and content to
 * show the user.
 */
@ActionValue("hitch.safe.reportAudioRecords")
class ReportAudioRecordRequest(var records: List<ReportAudioRecordEntity>) : BaseApiModel()

/**
 * One uploaded recording segment. Its decibel fields take the same min, max and average as
 * VolumeEntity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReportAudioRecordEntity {
    /**
     * ossPath and ossResult describe where the segment file went in OSS and how its upload ended.
     */
    var ossPath: String? = null
    var ossResult: String? = null
    var recordStartTime: Long? = null
    var recordEndTime: Long? = null
    var orderGuid: String? = null
    var orderStatus: Int? = null
    var role: Int? = null
    /**
     * The split start and end times are kept in their own fields, next to the record start and end
     * times.
     */
    var splitRecordStartTime: Long? = null
    var splitRecordEndTime: Long? = null
    var decibelMin: Double? = null
    var decibelMax: Double? = null
    var decibelAvg: Double? = null
}

@ActionValue("taxi.passenger.latestDriverInfoOfPax")
class GetLatestPaxJourneyRequest(var journeyType: Int) : BaseApiModel()

/**
 * The only request here whose sole field is a required, non-null order id.
 */
@ActionValue("platform.safe.confirmCanOpen")
class ConfirmCanOpenRequest(var orderGuid: String) : BaseApiModel()

/**
 * Carries no fields; the answer's soundAuthStatus tells whether recording is allowed.
 */
@ActionValue("platform.safe.getRecordStatus")
class GetRecordStatusRequest : BaseApiModel()

@ActionValue("platform.safe.getSoundStatusByDriverId")
class GetSoundStatusByDriverIdRequest : BaseApiModel()
