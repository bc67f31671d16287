/*
 * Holds one user's travel summary as display strings and nested card and tree objects, and copies
 * it through an Android Parcel. writeToParcel writes every field in constructor order, and CREATOR
 * reads them back in that same order to rebuild the object. Each nullable nested object is
 * preceded by an int flag, 0 for null and 1 for present, and the food list also carries its size.
 * Any change to the fields must be made in both methods at the same position.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Every value is kept as text. Fields default to empty strings and nested objects to null, except
 * joinDays, which defaults to "1".
 */
data class TravelDataUserSummaryInfo(
    var joinDays: String = "1",//加入天数
    var orderCount: String = "",//订单总数
    var totalMileage: String = "",//总里程
    var mileageCornerData: String = "",
    var bikeMileage: String = "",//单车里程
    var ebikeMileage: String = "",//助力车里程
    var taxiMileage: String = "",//打车里程
    var hitchMileage: String = "",//拼车里程
    var mileageDesc: String = "",//里程描述
    var burnCalories: String = "",//燃烧卡路里
    var caloryCorner: String = "",//卡路里角标
    var caloryDesc: String = "",//卡路里描述
    var calorySpecialDay: String = "",
    var carbonSpecialDay: String = "",
    var caloriesToFoods: List<TravelDataDriverSummaryInfoTree>? = null,//对标食物
    var carbonCard: TravelDataDriverSummaryInfoBadge? = null,//低碳出行卡片
    var caloryCard: TravelDataDriverSummaryInfoBadge? = null,//卡路里卡片
    var carbonCorner: String = "",//低碳角标
    var carbonEmissionTotal: String = "",//碳排放总量
    var carbonToTree: TravelDataDriverSummaryInfoTree? = null,
    var targetText: String = "",//目标语
    var targetMileage: String = "",//目标里程
    var targetIcon: String = "",//目标图标
    var targetCompletePercent: String = "",//完成目标百分比
    var summaryTitle: String = "",//总结标题
) : Parcelable, Serializable {
    /**
     * Returning 0 reports that no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The first 14 values written are the plain strings from joinDays to carbonSpecialDay. Their
     * order matches the first 14 constructor arguments.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(joinDays)
        parcel.writeString(orderCount)
        parcel.writeString(totalMileage)
        parcel.writeString(mileageCornerData)
        parcel.writeString(bikeMileage)
        parcel.writeString(ebikeMileage)
        parcel.writeString(taxiMileage)
        parcel.writeString(hitchMileage)
        parcel.writeString(mileageDesc)
        parcel.writeString(burnCalories)
        parcel.writeString(caloryCorner)
        parcel.writeString(caloryDesc)
        parcel.writeString(calorySpecialDay)
        parcel.writeString(carbonSpecialDay)
        // A two-item list writes 1, then 2, then each item's own fields. A null list writes only
        // 0.
        if (caloriesToFoods == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because a var property cannot be smart-cast after the null check.
            val caloriesToFoodsSize = caloriesToFoods!!.size
            parcel.writeInt(caloriesToFoodsSize)
            for (index in 0 until caloriesToFoodsSize) {
                // Items are written back to back with no per-item null flag, so the reader expects
                // exactly caloriesToFoodsSize items.
                caloriesToFoods!![index].writeToParcel(parcel, flags)
            }
        }
        // The two badge cards use the same 0/1 presence flag before their fields.
        if (carbonCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carbonCard!!.writeToParcel(parcel, flags)
        }
        if (caloryCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            caloryCard!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(carbonCorner)
        parcel.writeString(carbonEmissionTotal)
        // The tree object goes after the two carbon strings and before the five target and title
        // strings.
        if (carbonToTree == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carbonToTree!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(targetText)
        parcel.writeString(targetMileage)
        parcel.writeString(targetIcon)
        parcel.writeString(targetCompletePercent)
        parcel.writeString(summaryTitle)
    }

    /**
     * Android locates this companion through the name CREATOR to build instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TravelDataUserSummaryInfo> {
        override fun createFromParcel(parcel: Parcel): TravelDataUserSummaryInfo {
            // The arguments are positional, so each read must line up with the write order. The !!
            // throws if a string read comes back null.
            return TravelDataUserSummaryInfo(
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
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else {
                    // The size is read only when the presence flag was non-zero, mirroring the
                    // writer.
                    val caloriesToFoodsSize = parcel.readInt()
                    val mutableCaloriesToFoods = mutableListOf<TravelDataDriverSummaryInfoTree>()
                    for (index in 0 until caloriesToFoodsSize) {
                        // Each item consumes its own fields from the parcel in sequence, which
                        // advances the read position for the next item.
                        val caloriesToFood = TravelDataDriverSummaryInfoTree.CREATOR.createFromParcel(parcel)
                        mutableCaloriesToFoods.add(caloriesToFood)
                    }
                    mutableCaloriesToFoods
                },
                if (parcel.readInt() == 0) null else TravelDataDriverSummaryInfoBadge.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else TravelDataDriverSummaryInfoBadge.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else {
                    // The tree is read only after the two carbon strings, matching the writer.
                    TravelDataDriverSummaryInfoTree.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<TravelDataUserSummaryInfo?> {
            return arrayOfNulls(size)
        }
    }
}
