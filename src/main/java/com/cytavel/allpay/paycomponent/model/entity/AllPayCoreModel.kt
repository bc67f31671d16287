/*
 * Binds a standard-cashier payment from JSON with Jackson, which skips unknown keys rather than
 * failing. Strings start empty, balance at "0", displayMode at NORMAL, and orderInfoBean and
 * paramsExt at null. An explicit JSON null overrides any of these defaults.
 */
package com.cytavel.allpay.paycomponent.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** One standard-cashier payment as a business (or an H5 page) asks for it. */
@JsonIgnoreProperties(ignoreUnknown = true)
class AllPayCoreModel : Serializable {
    var businessType: String? = ""
    var businessScene: String? = ""
    var payMoney: String? = ""
    var balance: String? = "0"
    var orderInfoBean: List<OrderInfoBean>? = null
    var title: String? = ""
    var subTitle: String? = ""
    var adCode: String? = ""
    var cityCode: String? = ""
    var creditModel: String? = ""
    var signChannel: String? = ""
    var defaultChannelSetting: String? = ""
    var paramsExt: HashMap<String, Any>? = null
    var displayMode: DisplayModeEnum? = DisplayModeEnum.NORMAL
}
