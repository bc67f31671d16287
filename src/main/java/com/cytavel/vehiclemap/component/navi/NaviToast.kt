package com.cytavel.vehiclemap.component.navi

import android.content.Context
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.showToast

/** Tells the driver that navigation could not start: AMap's reason, else a plain one. */
internal fun showFailureToast(context: Context, message: String?) {
    showToast(context, message ?: context.getString(R.string.sctx_navi_route_failed))
}
