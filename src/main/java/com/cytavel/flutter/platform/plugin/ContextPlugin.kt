/*
 * Serves a Flutter method channel named platform/context with read-only facts about the running
 * app. register builds the channel from the registrar's messenger and installs a new handler, and
 * onMethodCall answers env, systemCode or appVersion singly, or all three together through
 * appInfo. No state is kept between calls, so each answer is read fresh from HitchComponent and
 * VersionUtils.
 */
package com.cytavel.flutter.platform.plugin

import com.cytavel.hitch.environment.HitchComponent
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.utils.VersionUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Answers Flutter queries about the app environment, system code and version.
 */
class ContextPlugin(var registrar: PluginRegistry.Registrar):MethodChannel.MethodCallHandler {

    companion object{
        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar){
            val channel = MethodChannel(registrar.messenger(), "platform/context")
            channel.setMethodCallHandler(ContextPlugin(registrar))
        }
    }

    /**
     * Dispatch looks only at the method name and ignores call arguments; any other name gets
     * notImplemented, which the Dart side sees as a MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            call.method == "env" -> {
                result.success(HitchComponent.getAppEnv());
            }
            call.method == "systemCode" -> {
                result.success("62")
            }
            call.method == "appVersion" -> {
                result.success(VersionUtils.getAppVersion(FetchProxy.ins.getContext()))
            }
            call.method == "appInfo" -> {
                // Keys match the single-value method names and the values come from the same
                // sources, so appInfo and the three separate calls agree.
                var map = emptyMap<String, Any>().toMutableMap();
                map["env"] = HitchComponent.getAppEnv()
                map["systemCode"] = "62"
                map["appVersion"] = VersionUtils.getAppVersion(FetchProxy.ins.getContext());
                result.success(map)
            }
            else -> {
                result.notImplemented();
            }
        }
    }
}
