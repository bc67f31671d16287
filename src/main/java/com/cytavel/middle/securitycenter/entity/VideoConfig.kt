package com.cytavel.middle.securitycenter.entity

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** The page's settings for the plate video: texts (<> marks the highlighted part), record seconds, bit rate, upload wait and poll seconds. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VideoConfig(
    var shootTitle: String? = null,
    var shootSubTitle: String? = null,
    var camera_content: String? = null,
    var camera_notice: String? = null,
    var preview_notice: String? = null,
    var camera_recordingtime: Int? = null,
    var camera_videorate_android: Int? = null,
    var result_uploadingtime: Int? = null,
    var result_roundrobintime: Long? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(shootTitle, shootSubTitle, camera_content, camera_notice, preview_notice).forEach { parcel.writeString(it) }
        parcel.writeValue(camera_recordingtime)
        parcel.writeValue(camera_videorate_android)
        parcel.writeValue(result_uploadingtime)
        parcel.writeValue(result_roundrobintime)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoConfig> {
            override fun createFromParcel(parcel: Parcel): VideoConfig {
                val loader = VideoConfig::class.java.classLoader
                return VideoConfig(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readValue(loader) as Int?, parcel.readValue(loader) as Int?,
                    parcel.readValue(loader) as Int?, parcel.readValue(loader) as Long?)
            }

            override fun newArray(size: Int): Array<VideoConfig?> = arrayOfNulls(size)
        }
    }
}

/** The direction word of the record title (e.g. which side of the car to film). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VideoTextConfig(var directionText: String? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(directionText)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoTextConfig> {
            override fun createFromParcel(parcel: Parcel) = VideoTextConfig(parcel.readString())
            override fun newArray(size: Int): Array<VideoTextConfig?> = arrayOfNulls(size)
        }
    }
}

/** Posted (EventBus) by the loading and result screens: [again] asks the record screen to film again, else it ends with [finishCode]. */
class CertFinishEvent(val again: Boolean, val finishCode: String?)
