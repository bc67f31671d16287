package com.cytavel.userbundle.business.traveldata.model.entity

/** The me page's travel card: total mileage, a second business figure, a corner tip, a festival image, a line at the bottom. */
class TravelDataEntranceInfo(
    var mileageTitle: String? = null, var totalMileage: String? = null,
    var bizTitle: String? = null, var bizNum: String? = null, var unit: String? = null,
    var creditDesc: String? = null, var cornerTipCard: CornerTip? = null,
    var specialDateImg: Icon? = null, var bottomText: String? = null
) {
    class CornerTip(var tip: String? = null)
    class Icon(var iconUrl: String? = null)

    companion object {
        /** The signed-out card: its own labels and "0". */
        @JvmStatic
        fun defaultData() = TravelDataEntranceInfo()
    }
}
