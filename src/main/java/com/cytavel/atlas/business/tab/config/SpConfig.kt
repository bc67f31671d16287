/*
 * Holds the preference key string used to store the tab type.
 */
package com.cytavel.atlas.business.tab.config

object SpConfig {
    val tabTypeKey: String
        get() = "platform_tab_key_type"
}
