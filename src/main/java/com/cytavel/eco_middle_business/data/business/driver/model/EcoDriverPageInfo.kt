/*
 * Holds the driver page data that is read from JSON, where unknown properties are ignored, and
 * carries it between Android components as a Parcelable. The parcel format is defined twice:
 * writeToParcel writes every field in a fixed sequence, and CREATOR.createFromParcel reads them
 * back in that same sequence. Nullable nested objects and the nullable status are each preceded by
 * a 0/1 presence flag. The comment tag list is preceded by its size. Adding, removing or
 * reordering a field means changing both methods identically, or every later field is read from
 * the wrong bytes.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 司机数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EcoDriverPageInfo(var avatar: String = "",
                             var name: String = "",
                             var sex: String = "",
                             var orderTimes: Int = 0,
                             var deliverTimes: Int = 0,
                             var receiveTimes: Long = 0L,
                             var cityOrderTimes: String = "",
                             var crossOrderTimes: String = "",
                             var rating: String = "",
                             var rate: String = "",
                             var creditScore: String = "",
                             var driver: Boolean = false,
                             var avatarIndex: Int = 0,
                             var balance: String = "",
                             var vehicleLicenseUrl: String = "",
                             var joinDays: String = "",
                             var commentTags: MutableList<EvaluateItem> = ArrayList(),
                             var businessTag: BusinessTag? = null,
                             var mobilePhone: String? = "",
                             var nickname: String? = "",
                             var driverLicenseVehicleType: String? = "",
                             var vehicleModelName: String = "",
                             var vehicleColor: String = "",
                             var vehicleLicensePlateNum: String = "",
                             var status: Int? = 0,
                             var ageTag: String? = "",
                             var idCardBirth: String? = "",
                             var bounty: String? = "",
                             var driveAge: Int = -1,
                             var selfComment: String = "",
                             var commentPageDto: CommentPageDtoEntity? = null,
                             var transactionExamination: TransactionExamination?=null) : Parcelable {

    // The order of these writes is the parcel's layout, and createFromParcel must consume values
    // in exactly this order. Nested objects write their own bytes inline, so their CREATORs must
    // read the same amount back.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(sex)
        parcel.writeInt(orderTimes)
        parcel.writeInt(deliverTimes)
        parcel.writeLong(receiveTimes)
        parcel.writeString(cityOrderTimes)
        parcel.writeString(crossOrderTimes)
        parcel.writeString(rating)
        parcel.writeString(rate)
        parcel.writeString(creditScore)
        // Parcel has no boolean write here, so the flag travels as an int. The reader treats any
        // nonzero value as true.
        parcel.writeInt(if (driver) 1 else 0)
        parcel.writeInt(avatarIndex)
        parcel.writeString(balance)
        parcel.writeString(vehicleLicenseUrl)
        parcel.writeString(joinDays)
        // The size is written before the items so the reader knows how many EvaluateItem records
        // follow. For two tags, this writes 2 and then two records. An empty list writes only 0.
        parcel.writeInt(commentTags.size)
        commentTags.forEach { it.writeToParcel(parcel, flags) }
        // The presence flag 0 means null, and nothing else is written for this field. The flag 1
        // means the BusinessTag's own data follows.
        if (businessTag==null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            businessTag!!.writeToParcel(parcel, flags)
        }
        // These nullable strings need no flag, because writeString accepts null and readString
        // returns null for it.
        parcel.writeString(mobilePhone)
        parcel.writeString(nickname)
        parcel.writeString(driverLicenseVehicleType)
        parcel.writeString(vehicleModelName)
        parcel.writeString(vehicleColor)
        parcel.writeString(vehicleLicensePlateNum)
        // writeInt cannot express null, so a flag is written first. A null status writes the
        // single int 0, and a status of 5 writes 1 and then 5.
        if (status==null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        }
        parcel.writeString(ageTag)
        parcel.writeString(idCardBirth)
        parcel.writeString(bounty)
        parcel.writeInt(driveAge)
        parcel.writeString(selfComment)
        // This uses the same flag scheme as businessTag, and the reader checks the flags in this
        // same order.
        if (commentPageDto==null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            commentPageDto!!.writeToParcel(parcel, flags)
        }
        if (transactionExamination==null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            transactionExamination!!.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EcoDriverPageInfo> {
            // The non-null assertions on strings rely on the writer having written those fields
            // from non-nullable properties. Only the fields declared nullable are read without
            // them.
            override fun createFromParcel(parcel: Parcel): EcoDriverPageInfo {
                val avatar = parcel.readString()!!
                val name = parcel.readString()!!
                val sex = parcel.readString()!!
                val orderTimes = parcel.readInt()
                val deliverTimes = parcel.readInt()
                val receiveTimes = parcel.readLong()
                val cityOrderTimes = parcel.readString()!!
                val crossOrderTimes = parcel.readString()!!
                val rating = parcel.readString()!!
                val rate = parcel.readString()!!
                val creditScore = parcel.readString()!!
                val driver = parcel.readInt() != 0
                val avatarIndex = parcel.readInt()
                val balance = parcel.readString()!!
                val vehicleLicenseUrl = parcel.readString()!!
                val joinDays = parcel.readString()!!
                val commentTagCount = parcel.readInt()
                // The list is presized from the stored count. Each EvaluateItem is read by its own
                // CREATOR, which advances the parcel past that record before the next one is read.
                val commentTags = ArrayList<EvaluateItem>(commentTagCount)
                 repeat(commentTagCount) {
                     commentTags.add(EvaluateItem.CREATOR.createFromParcel(parcel))
                 }
                val businessTag= if(parcel.readInt()==0) null else BusinessTag.CREATOR.createFromParcel(parcel)
                val mobilePhone = parcel.readString()
                val nickname = parcel.readString()
                val driverLicenseVehicleType = parcel.readString()
                val vehicleModelName = parcel.readString()!!
                val vehicleColor = parcel.readString()!!
                val vehicleLicensePlateNum = parcel.readString()!!
                // The second readInt happens only when the flag is nonzero, which matches the
                // writer emitting the value only after a 1.
                val status = if (parcel.readInt()==0) null else parcel.readInt()
                val ageTag=parcel.readString()
                val idCardBirth=parcel.readString()
                val bounty=parcel.readString()
                val driveAge=parcel.readInt()
                val selfComment=parcel.readString()!!
                val commentPageDto=if (parcel.readInt()==0) null else CommentPageDtoEntity.CREATOR.createFromParcel(parcel)
                val transactionExamination=if (parcel.readInt()==0) null else TransactionExamination.CREATOR.createFromParcel(parcel)

                // Arguments are positional, so they must follow the constructor's parameter
                // declaration order rather than the parcel order. Here the two orders happen to
                // coincide.
                return EcoDriverPageInfo(
                        avatar, name, sex, orderTimes, deliverTimes, receiveTimes, cityOrderTimes, crossOrderTimes,
                        rating, rate, creditScore, driver, avatarIndex, balance, vehicleLicenseUrl, joinDays,
                        commentTags,businessTag,mobilePhone,nickname,driverLicenseVehicleType,vehicleModelName,vehicleColor
                        ,vehicleLicensePlateNum,status,ageTag,idCardBirth,bounty,driveAge,selfComment,commentPageDto,transactionExamination
                )
            }

            // The Parcelable framework uses this to allocate typed arrays, and each slot starts as
            // null.
            override fun newArray(size: Int): Array<EcoDriverPageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Returning 0 declares that the parcel carries no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

}
