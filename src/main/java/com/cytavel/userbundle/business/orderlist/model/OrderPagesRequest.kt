/*
 * Request bodies without fields for the order page set-up and arrears calls; each carries only its
 * action annotation.
 */
package com.cytavel.userbundle.business.orderlist.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("user.order.pageConfig")
class OrderPagesConfigRequest : BaseApiModel()

@ActionValue("user.order.arrears")
class OrderArrearsRequest : BaseApiModel()
