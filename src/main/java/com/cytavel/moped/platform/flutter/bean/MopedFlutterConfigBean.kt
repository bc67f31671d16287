/*
 * Deserialized config with a version, an enable switch that defaults to false and an optional
 * per-version list; JSON fields it does not declare are ignored.
 */
package com.cytavel.moped.platform.flutter.bean

import com.cytavel.android.moped.middle.api.net.base.MopedBaseBean
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class MopedFlutterConfigBean : MopedBaseBean() {
    var version: String = ""

    var enable: Boolean = false

    var data: MutableList<MopedSingleVersionConfig>? = null
}
