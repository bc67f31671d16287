// Stand-in for mPaaS Mriver's mini-program menu proxy (com.mpaas.mriver.integration.view.menu), no public
// registry serves it: makes the popup shown from a mini program's menu button.
package com.mpaas.mriver.integration.view.menu

import android.content.Context

fun interface MRTinyMenuProxy {
    fun createPopupWindow(context: Context, model: Any?): Any
}
