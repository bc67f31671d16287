// Stand-in for the UC web core settings (com.uc.webview.export.extension.UCSettings), no public registry
// serves it: the system WebView stands in for UC, so global switches are only kept.
package com.uc.webview.export.extension

object UCSettings {
    val globalBool = mutableMapOf<String, Boolean>()

    @JvmStatic
    fun setGlobalBoolValue(key: String, value: Boolean) {
        globalBool[key] = value
    }
}
