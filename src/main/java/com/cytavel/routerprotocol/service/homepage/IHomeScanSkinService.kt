package com.cytavel.routerprotocol.service.homepage

import android.content.Context

/** The scan page skin the home page has fetched; null while there is none. */
interface IHomeScanSkinService {
    fun getSkinConfig(context: Context): ScanSkinConfig?

    class ScanSkinConfig(
        val scanSkinImg: String? = null,
        val scanSkinGuideImg: String? = null,
        val scanSkinInputUrl: String? = null,
        val scanSkinLightOnUrl: String? = null,
        val scanSkinLightOffUrl: String? = null
    )
}
