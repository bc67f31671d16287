package com.cytavel.configcenterclient.abtest

import android.content.Context
import com.cytavel.configcenterclient.ConfigCenterPlugin
import com.cytavel.configcenterclient.GreyTweaks
import com.cytavel.configcenterclient.ModuleConfigAccessor

/**
 * Grey-release outcomes are kept per user, so another user signing in on the device is drawn anew.
 */
class GreyTweaksImpl(
    context: Context,
    moduleCode: String,
    accessor: ModuleConfigAccessor
) : BaseTweaks(context, moduleCode, accessor), GreyTweaks {

    override fun outcomeKey(key: String): String = "${ConfigCenterPlugin.getUserGuid().orEmpty()}:$key"
}
