/*
 * Gives AggregateResultListener empty success and failure handlers, so subclasses need to override
 * only onResult to receive the result map.
 */
package com.cytavel.allpay.paycomponent.listener

abstract class PayResultDetailCallback : AggregateResultListener {

    override fun onSuccess() {
        //do Nothing
    }

    override fun onFail(code: Int, msg: String) {
        //do Nothing
    }

    open fun onResult(result: Map<String, Any?>) {

    }
}
