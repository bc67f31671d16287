/*
 * Holds one settings row as a serializable object: display strings, an optional type and an on/off
 * status. The status is a plain Int that starts at STATUS_OFF. The type stays null unless it is
 * set, and nothing here checks it against the four TYPE_ values.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

class SettingItem(
        var title: String? = "",
        var subHeader: String? = "",
        var type: Int? = null,
        var tagUrl: String? = "",
        var url: String? = "",
        var label: String? = "",
        var status: Int = STATUS_OFF
) : Serializable {
    companion object {
        const val STATUS_ON = 1
        const val STATUS_OFF = 0

        const val TYPE_EMERGENCY_CONTACT = 1
        const val TYPE_SHARE_ORDER = 2
        const val TYPE_INSURANCE = 3
        const val TYPE_H5 = 4
    }
}
