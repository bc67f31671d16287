package com.cytavel.allpay.init

import android.content.Context
import android.view.View

/** The host app's cross-selling view on a pay page (e.g. "p_pay_success"). */
interface ICrossViewHolder {
    fun createCrossView(context: Context, pageKey: String, businessObject: Map<String, Any?>?): View?

    fun releaseCrossView(pageKey: String)
}
