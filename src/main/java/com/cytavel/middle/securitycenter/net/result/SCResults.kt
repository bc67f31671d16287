package com.cytavel.middle.securitycenter.net.result

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize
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

/** A consent page button: type "1" not yet, "2" agree and open recording, "3" only agree. */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class ButtonInfo(var type: String? = null, var label: String? = null) : Parcelable

/**
 * Whether the recording consent page shows (visible), and what it shows; the record detail page
 * reads the same answer (pageTitle, subTitle, urlDesc, soundOpenStatus "1": recording on).
 */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecordAuthResult(
    var visible: Boolean? = null,
    var title: String? = null,
    var pageTitle: String? = null,
    var subTitle: String? = null,
    var pageBody: String? = null,
    var url: String? = null,
    var urlDesc: String? = null,
    var soundOpenStatus: String? = null,
    var buttons: List<ButtonInfo>? = null
) : Parcelable

/**
 * One trip guarantee row: itemId "CONTACT" (emergency contacts), "INSURE" (a web page at url) or
 * "SOUND_RECORD" (the recording switch); buttonLabel is the row's status text.
 */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class GuaranteeEntry(
    var itemId: String? = null,
    var itemName: String? = null,
    var icon: String? = null,
    var title: String? = null,
    var content: String? = null,
    var buttonLabel: String? = null,
    var url: String? = null
) : Parcelable

/** The trip guarantee panel: its items and its safety tips. */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class SafeGuaranteeResult(
    var guaranteeTitle: String? = null,
    var guaranteeItem: List<GuaranteeEntry>? = null,
    var safeTipTitle: String? = null,
    var safeTips: List<String>? = null
) : Parcelable
