package com.cytavel.sparrow.ads.base

import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity

/**
 * Base of the ads sparrow services: answers a call as {code: 0, data} or {code, msg}, the shape the
 * third-auth sparrow service answers in.
 */
abstract class HBAdsBaseSparrowService : BaseSparrowService() {

    protected fun onSuccess(entity: ServiceEntity, data: Any? = null) {
        entity.callback?.onCallback(hashMapOf("code" to 0, "data" to data))
    }

    protected fun onFail(entity: ServiceEntity, code: Int, msg: String?) {
        entity.callback?.onCallback(hashMapOf("code" to code, "msg" to msg))
    }
}
