/*
 * Describes one order-security setting entry by name, type code and URL, and derives display
 * fields from a separate status code passed to setLabelByStatus.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import org.codehaus.jackson.annotate.JsonIgnore

class SecurityOrderSettings(
    var name: String? = "",
    var type: Int = 0,
    var url: String? = ""
) {
    /**
     * Codes meant for the type field; nothing here checks that type holds one of them.
     */
    companion object {
        const val TYPE_EMERGENCY_CONTACT = 1
        const val TYPE_SHARE_ORDER = 2
        const val TYPE_INSURANCE = 3
        const val TYPE_H5 = 4
    }

    /**
     * The two display fields are hidden from Jackson, so they are neither read nor written and are
     * filled in by setLabelByStatus.
     */
    @JsonIgnore
    var statusLabel: String? = ""
    @JsonIgnore
    var isStatusOn: Boolean = false

    /**
     * Maps a status code to a label and an on/off flag: 2 and 3 are on, 1 and 4 are off, and any
     * other code clears the label; e.g. 3 gives 保护中 with isStatusOn true.
     */
    fun setLabelByStatus(status: Int) {
        when (status) {
            1 -> {
                statusLabel = "即将开启"
                isStatusOn = false
            }
            2 -> {
                statusLabel = "已开启"
                isStatusOn = true
            }
            3 -> {
                statusLabel = "保护中"
                isStatusOn =true
            }
            4 -> {
                statusLabel = "已失效"
                isStatusOn = false
            }
            else -> {
                statusLabel = ""
                isStatusOn = false
            }
        }
    }
}
