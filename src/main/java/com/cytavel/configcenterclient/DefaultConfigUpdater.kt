/*
 * A module's state becomes UPDATING when update is called, then UPDATE_SUCCESS or UPDATE_FAILED
 * once its queued job ends, and modules never requested read NOT_UPDATED. The job sends each
 * requested module's stored version and saves only the answer entries for requested modules. It
 * then notifies the manager for every requested module with one shared outcome. A single exception
 * marks the whole batch failed, yet modules saved before it stay saved.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.ConfigUpdater.ModuleUpdateState
import com.cytavel.configcenterclient.repository.db.DbConfigRepository
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Updates modules through the configuration's fetcher on one background thread, stores what the
 * gateway answers and tells the modules' listeners how it went.
 */
class DefaultConfigUpdater private constructor(
    private val configuration: Configuration,
    private val repository: DbConfigRepository
) : ConfigUpdater {

    private val states = ConcurrentHashMap<String, ModuleUpdateState>()
    /**
     * One thread runs the jobs one after another, so this updater's jobs never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun getModuleUpdateState(moduleCode: String): ModuleUpdateState =
        states[moduleCode] ?: ModuleUpdateState.NOT_UPDATED

    override fun update(moduleCodes: Array<String>) {
        // States are set before queuing, so a reader sees UPDATING at once, even while an earlier
        // job is still running.
        moduleCodes.forEach { states[it] = ModuleUpdateState.UPDATING }
        executor.execute { fetchAndStore(moduleCodes) }
    }

    private fun fetchAndStore(moduleCodes: Array<String>) {
        val success = try {
            // A module never stored sends version 0, for example {"Platform": 0}.
            val versions = moduleCodes.associateWith { repository.getModuleVersion(it) }
            val answer = JSONObject(configuration.updateConfig.fetcher.fetch(versions))
            val modules = answer.optJSONArray("modules") ?: JSONArray()
            for (i in 0 until modules.length()) {
                val module = modules.getJSONObject(i)
                val moduleCode = module.getString("moduleCode")
                // Entries the gateway sends for modules outside this batch are ignored.
                if (moduleCode !in moduleCodes) {
                    continue
                }
                // A module entry without a configs object throws, which fails the whole batch.
                val configs = module.getJSONObject("configs")
                val values = configs.keys().asSequence().associateWith { configs.getString(it) }
                repository.saveModule(moduleCode, module.getLong("version"), values)
            }
            true
        } catch (e: Exception) {
            ConfigLogger.e(ConfigCenterManager.TAG, "update ${moduleCodes.joinToString()} failed: $e")
            false
        }
        // Every module in the batch gets the same outcome, and a module left out of the answer
        // counts as a success because it is up to date.
        val state = if (success) ModuleUpdateState.UPDATE_SUCCESS else ModuleUpdateState.UPDATE_FAILED
        moduleCodes.forEach {
            states[it] = state
            ConfigCenterManager.requireInstance().notifyListeners(it, success)
        }
    }

    companion object {
        private var instance: DefaultConfigUpdater? = null

        /**
         * One updater for the applied configuration: the same one comes back until another
         * configuration or repository is given.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(configuration: Configuration, repository: DbConfigRepository): DefaultConfigUpdater {
            val current = instance
            // Reuse is decided by identity, not equality: an equal but new Configuration object
            // builds a new updater.
            if (current != null && current.configuration === configuration && current.repository === repository) {
                return current
            }
            // The old executor still finishes its queued jobs but accepts no new ones, and the new
            // updater starts with every module NOT_UPDATED.
            current?.executor?.shutdown()
            return DefaultConfigUpdater(configuration, repository).also { instance = it }
        }
    }
}
