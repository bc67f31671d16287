package com.cytavel.advertbundle.operationpos.basepos

import com.cytavel.advertbundle.operationpos.LoadCallBack

/** How a position refreshes its content. */
interface UpdateBehavior {
    fun update(loadCallBack: LoadCallBack?)
}
