/*
 * Reads one module's configs from the repository, falls back to the default when a key is missing,
 * and converts values through the manager's shared converter.
 */
package com.cytavel.configcenterclient.repository.db

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.ModuleConfigAccessor

class DbModuleConfigAccessor(
    private val moduleCode: String,
    private val repository: DbConfigRepository
) : ModuleConfigAccessor {

    override fun getString(key: String, defaultValue: String?): String? =
        repository.getConfigValue(moduleCode, key) ?: defaultValue

    override fun <T> getValue(key: String, defaultValue: T): T? {
        val raw = repository.getConfigValue(moduleCode, key) ?: return defaultValue
        // A value that cannot be converted also yields the default, for example "abc" read with
        // default 5.
        return ConfigCenterManager.jsonConverter.convert(raw, defaultValue) ?: defaultValue
    }
}
