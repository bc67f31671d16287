package com.cytavel.middle.securitycenter.net.result

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** Security-centre gateway answers (SCRepo). */

/** A temporary OSS upload credential; expiration is in milliseconds. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OSSTokenResult(
    var accessKeyId: String? = null,
    var accessKeySecret: String? = null,
    var securityToken: String? = null,
    var expiration: Long = 0
)

/** What the report of uploaded recordings tells the user. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ReportAudioRecordResult(var title: String? = null, var content: String? = null)

/** soundAuthStatus "1": the user allowed trip recording. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GetRecordStatusResult(var soundAuthStatus: String? = null) : Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class GetSoundStatusByDriverIdResult(var soundAuthStatus: String? = null)

/** A consent page button: type 1 cancel, 2 agree only, 3 agree and open recording. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ButtonInfo(var type: Int? = null, var label: String? = null) : Serializable

/** Whether the recording consent page shows (visible), and what it shows. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecordAuthResult(
    var visible: Boolean? = null,
    var title: String? = null,
    var pageBody: String? = null,
    var url: String? = null,
    var buttons: List<ButtonInfo>? = null
) : Serializable

/** One trip guarantee line. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GuaranteeEntry(var icon: String? = null, var title: String? = null, var content: String? = null) : Serializable

/** The trip guarantee panel: its items and its safety tips. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SafeGuaranteeResult(
    var guaranteeTitle: String? = null,
    var guaranteeItem: List<GuaranteeEntry>? = null,
    var safeTipTitle: String? = null,
    var safeTips: List<String>? = null
) : Serializable
