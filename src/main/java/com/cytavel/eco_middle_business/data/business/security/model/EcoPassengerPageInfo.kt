/*
 * Holds a passenger's card data (identity, order count, rating, flags, tags and service comments)
 * and lets it travel between Android components as a Parcel. writeToParcel flattens the fields in
 * a fixed order, and CREATOR reads them back in exactly that order to rebuild an instance. Any
 * field that is added, removed or reordered must be changed in both places together. Booleans
 * travel as 1/0 ints, the optional business tag is preceded by a presence marker, and the comment
 * list is preceded by its size.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import android.os.Parcel
import android.os.Parcelable
import com.cytavel.eco_middle_business.data.business.driver.model.BusinessTag
import com.cytavel.eco_middle_business.data.business.driver.model.EvaluateItem
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * JSON keys with no matching property are skipped rather than making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EcoPassengerPageInfo(
    var userNewId: String = "",
    var avatar: String = "", //头像地址
    var nickname: String = "", //昵称
    var sex: String = "", //性别
    var orderTimes: Int = 0, //订单数量
    var rating: String = "", //评分
    var rate: String = "", //评价百分比
    var driver: Boolean = false, //该用户是否为司机
    var certification: Boolean = false, //该用户是否已认证
    var avatarIndex: Int = 0, // 替换后的头像索引
    var balance: String = "", //用户账户余额
    var idCardBirth: String = "", //用于计算乘客年龄的时间
    var mobilePhone: String = "", //乘客联系方式
    var businessTag: BusinessTag? = null, //乘客卡片标签
    var ageTag: String? = "", //乘客年龄标签信息
    var commentTags: MutableList<EvaluateItem> = mutableListOf(), //乘客服务评价
    var journeyLineRcmdOpen: Int = 0 //是否推荐常跑路线
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(userNewId)
            writeString(avatar)
            writeString(nickname)
            writeString(sex)
            writeInt(orderTimes)
            writeString(rating)
            writeString(rate)
            // True is written as 1 and false as 0, and the reader treats any nonzero value as
            // true.
            writeInt(if (driver) 1 else 0)
            writeInt(if (certification) 1 else 0)
            writeInt(avatarIndex)
            writeString(balance)
            writeString(idCardBirth)
            writeString(mobilePhone)
            // Copying into a local allows a smart cast on the mutable property, so the null check
            // and the write see the same value.
            val tag = businessTag
            // A lone 0 marks an absent tag, while 1 means the tag's own fields follow.
            if (tag == null) {
                writeInt(0)
            } else {
                writeInt(1)
                tag.writeToParcel(out, flags)
            }
            // writeString accepts null, so a null ageTag round-trips as null.
            writeString(ageTag)
            // The size goes first so the reader knows how many items follow; for example, two tags
            // write 2 and then both items.
            writeInt(commentTags.size)
            commentTags.forEach {
                it.writeToParcel(out, flags)
            }
            writeInt(journeyLineRcmdOpen)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EcoPassengerPageInfo> =
            object : Parcelable.Creator<EcoPassengerPageInfo> {
                override fun newArray(size: Int): Array<EcoPassengerPageInfo?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(parcel: Parcel): EcoPassengerPageInfo {
                    // The !! relies on a non-null string having been written, which holds because
                    // these properties are non-nullable.
                    val userNewId = parcel.readString()!!
                    val avatar = parcel.readString()!!
                    val nickname = parcel.readString()!!
                    val sex = parcel.readString()!!
                    val orderTimes = parcel.readInt()
                    val rating = parcel.readString()!!
                    val rate = parcel.readString()!!
                    val driver = parcel.readInt() != 0
                    val certification = parcel.readInt() != 0
                    val avatarIndex = parcel.readInt()
                    val balance = parcel.readString()!!
                    val idCardBirth = parcel.readString()!!
                    val mobilePhone = parcel.readString()!!
                    // This mirrors the presence marker: 0 yields null, and any other value reads a
                    // BusinessTag.
                    val businessTag = if (parcel.readInt() == 0) {
                        null
                    } else {
                        BusinessTag.CREATOR.createFromParcel(parcel)
                    }
                    val ageTag = parcel.readString()
                    val count = parcel.readInt()
                    // The list is sized from the count, and an empty list was written as 0, so
                    // repeat runs zero times.
                    val commentTags = ArrayList<EvaluateItem>(count)
                    repeat(count) {
                        commentTags.add(EvaluateItem.CREATOR.createFromParcel(parcel))
                    }
                    // The last value read must be the last one written, because a mismatch
                    // anywhere earlier shifts every later value.
                    val journeyLineRcmdOpen = parcel.readInt()
                    return EcoPassengerPageInfo(
                        userNewId, avatar, nickname, sex, orderTimes, rating, rate, driver,
                        certification, avatarIndex, balance, idCardBirth, mobilePhone,
                        businessTag, ageTag, commentTags, journeyLineRcmdOpen
                    )
                }
            }
    }
}
