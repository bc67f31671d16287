package com.cytavel.vehiclemap.component.navi.mode

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A navigation to hand to a navigation app: the destination (GCJ-02, as AMap gives it) and, for the chooser, the
 * business line and role whose default app is kept, its title, and whether "remember my choice" is offered and ticked.
 * The destination is endLatitude/endLongitude, named endName. For the older choosers: whether the chooser
 * speaks its tip, and the business line and page named in its reports.
 */
@Parcelize
class NaviRequest(
    var endLatitude: Double = 0.0,
    var endLongitude: Double = 0.0,
    var endName: String = "",
    var businessLine: Int? = 6,
    var characterType: Int? = 2,
    var title: String = "",
    var noTipsTitle: String = "",
    var showDefaultNaviCheckBox: Boolean = true,
    var checkedDefaultNavi: Boolean = false,
    var showDefaultNaviTipsDialog: Boolean = false,
    var isPlayDefaultNaviSound: Boolean = false,
    var ubtBusinessLine: String = "",
    var pageSource: String = ""
) : Parcelable
