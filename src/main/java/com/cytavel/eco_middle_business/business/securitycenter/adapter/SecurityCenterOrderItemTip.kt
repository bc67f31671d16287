/*
 * Tip item with item type 3. Its title and message default to empty, it is not dismissible by
 * default and it uses TIP_MODE_TWO.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

class SecurityCenterOrderItemTip : SecurityCenterOrderItem() {

    var title: String = ""
    var message: String = ""
    var dismissible: Boolean = false
    var displayMode: Int = TIP_MODE_TWO

    override val itemType: Int get() {
        return 3
    }

    companion object {
        const val TIP_MODE_ONE = 1
        const val TIP_MODE_TWO = 2
    }
}
