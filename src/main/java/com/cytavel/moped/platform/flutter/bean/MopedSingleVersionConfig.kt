package com.cytavel.moped.platform.flutter.bean

/**
 * One page's Flutter switch in the "KeyMopedFlutterConfig" config: its name, whether it is on,
 * from which version, whether an AB key decides, and the version names it stays off for.
 */
class MopedSingleVersionConfig {
    var name: String? = null

    var enable: Boolean? = null

    var enableVer: String? = null

    var abTest: Boolean? = null

    var abTestKey: String? = null

    var ext_off: MutableList<String>? = null

    override fun toString(): String =
        "MopedSingleVersionConfig(name=$name, enable=$enable, enableVer=$enableVer, abTest=$abTest, abTestKey=$abTestKey, ext_off=$ext_off)"
}
