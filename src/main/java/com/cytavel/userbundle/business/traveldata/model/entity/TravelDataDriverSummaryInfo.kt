/*
 * Holds a driver's summary figures, all kept as strings, plus two optional nested objects, so the
 * summary can be passed between Android components as a Parcelable or written out as Serializable.
 * writeToParcel writes the fields in one fixed order, and CREATOR.createFromParcel reads them back
 * through the positional constructor in that same order. The two lists must stay aligned with the
 * constructor parameters. Each nullable nested object goes into the parcel as an int flag,
 * followed by its own data only when the flag is set.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TravelDataDriverSummaryInfo(
    // 加入天数
    var driverJoinDays: String = "1",
    // 订单数
    var driverOrderCount: String = "",
    // 总里程
    var driverTotalMileage: String = "",
    // 总里程角标
    var mileageCornerData: String = "",
    // 里程满足描述
    var driverMileageDesc: String = "",
    // 总碳排量
    var driverCarbonEmissionTotal: String = "",
    // 碳排几棵树
    var driverCarbonEmissionAsTree: String = "",
    // 总碳排角标
    var driverCarbonCorner: String = "",
    // 总分账
    var driverMakeMoney: String = "",
    // 总分账角标
    var driverMakeMoneyCorner: String = "",
    // 总分账面超过占比
    var driverMakeMoneyPercent: String = "",
    // 碳排量特殊天数
    var carbonSpecialDay: String = "",
    //碳汇榜入口
    var driverCarbonToTree: TravelDataDriverSummaryInfoTree? = null,
    // 碳徽章
    var carbonCard: TravelDataDriverSummaryInfoBadge? = null,
    // 运营目标文案
    var driverTargetText: String = "",
    // 运营目标运营数字
    var driverTargetMileage: String = "",
    // 运营目标图标
    var driverTargetIcon: String = "",
    // 运营目标完成百分比
    var driverTargetCompletePercent: String = "",
    //运营总览英文标题
    var driverSummaryTitle: String = "",
    //用户信用分
    var creditScore: String = ""
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TravelDataDriverSummaryInfo> = object : Parcelable.Creator<TravelDataDriverSummaryInfo> {
            // Each read consumes the next value the parcel holds, so adding, removing or
            // reordering a field here, in writeToParcel or in the constructor shifts every later
            // value. The `!!` depends on writeToParcel writing only non-null strings, which the
            // non-null String properties provide.
            override fun createFromParcel(parcel: Parcel): TravelDataDriverSummaryInfo {
                return TravelDataDriverSummaryInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) TravelDataDriverSummaryInfoTree.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) TravelDataDriverSummaryInfoBadge.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            // Returns an array of the requested size with every slot null, which Parcel fills as
            // it reads.
            override fun newArray(size: Int): Array<TravelDataDriverSummaryInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero means the written content holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * With driverCarbonToTree null and carbonCard present, this writes 12 strings, then 0, then 1
     * and the badge's own fields, then the last 6 strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverJoinDays)
        parcel.writeString(driverOrderCount)
        parcel.writeString(driverTotalMileage)
        parcel.writeString(mileageCornerData)
        parcel.writeString(driverMileageDesc)
        parcel.writeString(driverCarbonEmissionTotal)
        parcel.writeString(driverCarbonEmissionAsTree)
        parcel.writeString(driverCarbonCorner)
        parcel.writeString(driverMakeMoney)
        parcel.writeString(driverMakeMoneyCorner)
        parcel.writeString(driverMakeMoneyPercent)
        parcel.writeString(carbonSpecialDay)
        // A 0 means absent and a 1 means the nested object's fields follow. The reader treats any
        // non-zero flag as present.
        if (driverCarbonToTree == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            driverCarbonToTree!!.writeToParcel(parcel, flags)
        }
        if (carbonCard == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            carbonCard!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(driverTargetText)
        parcel.writeString(driverTargetMileage)
        parcel.writeString(driverTargetIcon)
        parcel.writeString(driverTargetCompletePercent)
        parcel.writeString(driverSummaryTitle)
        parcel.writeString(creditScore)
    }
}
