/*
 * Singleton that plugs into the reporting layer as an IReporter, offering the same click,
 * click-with-business-info and impression entry points as the other ad reporters, with no state of
 * its own.
 */
package com.cytavel.ads.plugincore.tencent

import android.content.Context
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.reporter.IReporter

object HBTencentReport: IReporter {

    override fun reportClicked(context: Context, link: String?, data: Any?) {
        TODO("Not yet implemented")
    }

    override fun reportClickedWithBusInfo(
        context: Context,
        data: Any?,
        extend: ExtendParams
    ) {
        TODO("Not yet implemented")
    }

    override fun reportImpression(context: Context, isRealTime: Boolean, data: Any?) {
        TODO("Not yet implemented")
    }
}
