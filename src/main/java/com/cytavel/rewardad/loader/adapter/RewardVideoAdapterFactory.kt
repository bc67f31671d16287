/*
 * Picks the platform adapter for a request from its slot's sdkType. The TYPE_CSJ branch and every
 * other type both yield a CSJRewardVideoAdapter, which reports back through the given listener.
 */
package com.cytavel.rewardad.loader.adapter

import android.content.Context
import com.cytavel.rewardad.configs.module.SDKType
import com.cytavel.rewardad.loader.plcsj.CSJRewardVideoAdapter
import com.cytavel.rewardad.loader.request.IOnAdRequestListener
import com.cytavel.rewardad.loader.request.ReqInfo

object RewardVideoAdapterFactory {

    fun createAdapter(
        context: Context,
        reqInfo: ReqInfo,
        listener: IOnAdRequestListener
    ): IRewardVideoAdapter {
        return when (reqInfo.adSlot.sdkType) {
            SDKType.TYPE_CSJ -> {
                //todo 支持更多广告平台请在这里添加对于适配器
                CSJRewardVideoAdapter(context, reqInfo, listener)
            }
            else -> CSJRewardVideoAdapter(context, reqInfo, listener)
        }
    }

}
