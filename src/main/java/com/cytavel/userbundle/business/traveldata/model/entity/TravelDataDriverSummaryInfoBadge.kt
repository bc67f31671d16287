package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * 旅行数据司机详情徽章
 */
@Parcelize
data class TravelDataDriverSummaryInfoBadge(var name:String = "",var iconUrl:String = ""):Parcelable, Serializable
