/*
 * Serializable tab with id 0 and the brand-sale name by default.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import java.io.Serializable

class ECTabBean : Serializable {
    var tabId: Int = 0
    var tabName: String = "品牌特卖"
}
