/*
 * Warms memory with DSL data for the wallet asset module, using the modules last cached for a page
 * key. Only modules keyed "wallet_asset_new" that have a non-blank dslUrl and a non-empty map as
 * data become requests. The requests are passed to MagicCube in one batch.
 */
package com.cytavel.userbundle.business.wallet.homev2.services

import android.content.Context
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.engine.support.cache.ModuleCacheManager
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.magiccube.v2.preload.WKRequest

object WalletDSLPreloadProvider {

    fun preloadWalletData(pageKey: String, context: Context) {
        // A null cache result skips preloading entirely.
        ModuleCacheManager(context, pageKey).loadFromCache { it?.let(::preloadWalletModules) }
    }


    private fun preloadWalletModules(datas: List<ModuleEntity>) {
        // Any exception during filtering or preloading is caught and dropped, so it never reaches
        // the caller.
        runCatching {
            val listRequest: MutableList<WKRequest> = arrayListOf()
            datas.forEach {
                val url = it.dslUrl
                val data = it.moduleData
                if (it.moduleKey == "wallet_asset_new") {
                    if (!url.isNullOrBlank() && data is Map<*, *> && data.isNotEmpty()) {
                        listRequest.add(WKRequest(url, data))
                    }
                }
            }
            // Called even when no module qualified, with an empty list.
            MagicCube.preloadMetaDataToMemory(listRequest)
        }
    }
}
