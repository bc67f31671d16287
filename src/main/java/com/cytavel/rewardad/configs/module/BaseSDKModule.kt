package com.cytavel.rewardad.configs.module

interface IModuleInitCallback {
    fun onInitSuccess()
    fun onInitFailed(code: Int, message: String)
}

/** One ad SDK the reward ads can come from. */
abstract class BaseSDKModule {
    abstract fun getSdkType(): SDKType
}
