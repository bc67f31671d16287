/*
 * Turns a wallet response of LegoEntity items into ModuleEntity items for the lego data callback.
 * A successful response with data goes to onSuccess in the same order, and anything else goes to
 * onError with the response code and message. Goods keys are renamed on the source entities along
 * the way.
 */
package com.cytavel.userbundle.business.wallet.homev2.services

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.wallet.homev2.model.entity.LegoEntity

fun com.cytavel.userbundle.business.wallet.homev2.services.WalletDslDataProvider.handleLoadResult(resp: HiResponse<MutableList<LegoEntity>>, callback: IDataProvider.DataCallback) {
    if (resp.isSuccess && resp.data != null) {
        val list = resp.data
        val result = mutableListOf<ModuleEntity>()
        list.forEach {
            val moduleEntity = ModuleEntity()
            // Added before its fields are set. It is the same object, so the values filled in
            // below show up in result.
            result.add(moduleEntity)
            // For example, "wallet_goods_android_x" becomes "goods_flow_android_v2" when a context
            // exists and the EC card API reports the new module card. Otherwise it becomes
            // "goods_flow_android". The new key no longer starts with "wallet_goods", so the rule
            // below leaves it alone.
            if (it.key.startsWith("wallet_goods_android")) {
                val ctx = context
                it.key = ctx?.let {
                    val isUseQuery = getEcModuleCardApi()?.isNewModuleCard(it) == true
                    if (isUseQuery) "goods_flow_android_v2" else "goods_flow_android"
                } ?: "goods_flow_android"
            }

            // Any other "wallet_goods" key, such as "wallet_goods_ios", collapses to "goods_flow".
            if (it.key.startsWith("wallet_goods")) {
                it.key = "goods_flow"
            }

            moduleEntity.moduleKey = it.key
            moduleEntity.moduleName = it.name
            moduleEntity.needCache = it.needCache
            moduleEntity.moduleData = it.moduleData
            moduleEntity.trackParam = it.trackParam
            // Every module gets the page key "WALLET_V3", whatever the response says.
            moduleEntity.pageKey = "WALLET_V3"
            moduleEntity.dslUrl = it.dslUrl
        }
        callback.onSuccess(result)
    } else {
        callback.onError(resp.code, resp.msg)
    }
}
