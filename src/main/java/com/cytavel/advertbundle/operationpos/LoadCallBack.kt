package com.cytavel.advertbundle.operationpos

import com.cytavel.advertbundle.operationpos.basepos.OperationPos

/** Told when an operation position has loaded its content (its view is ready) or could not. */
interface LoadCallBack {
    fun onLoadSuccess(operationPos: OperationPos)

    fun onLoadFailed(code: Int, message: String?)
}
