package com.cytavel.rewardad

import android.app.Activity
import android.app.Application
import com.cytavel.rewardad.bridge.RewardAdRoutes
import com.cytavel.rewardad.configs.RewardOptions
import com.cytavel.rewardad.configs.SDKConfig
import com.cytavel.rewardad.presenter.IRewardTask
import com.cytavel.rewardad.presenter.RewardTaskImpl
import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.service.ServiceLoader

/**
 * Entry to reward video ads: set up once with the app's options (which also adds the
 * /reward_ad/reward_video route), then one task per screen that asks.
 */
object RewardAd {
    var application: Application? = null
        private set

    fun init(application: Application, options: RewardOptions) {
        this.application = application
        SDKConfig.setOptions(options)
        ServiceLoader.put(IUriAnnotationInit::class.java, RewardAdRoutes::class.java.name, RewardAdRoutes::class.java, false)
    }

    fun createRewardTask(activity: Activity): IRewardTask = RewardTaskImpl(activity)
}
