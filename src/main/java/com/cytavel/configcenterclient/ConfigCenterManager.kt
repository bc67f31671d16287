/*
 * Provides a process-wide config client: init creates one manager, whose constructor builds and
 * initializes a database repository. applyConfiguration must run before updates happen, since the
 * updater is derived from the stored configuration and stays null until then. That call registers
 * condition matchers by type and starts updating the configured modules. Per-module listeners and
 * accessors are created on demand and kept in concurrent maps keyed by module code. Listeners are
 * one-shot: they are told the outcome either at registration or by notifyListeners, which then
 * drops them.
 */
package com.cytavel.configcenterclient

import android.content.Context
import com.cytavel.configcenterclient.abtest.ABValueConditionMatcher
import com.cytavel.configcenterclient.abtest.AbTweaksImpl
import com.cytavel.configcenterclient.abtest.ConditionMatcher
import com.cytavel.configcenterclient.abtest.GreyTweaksImpl
import com.cytavel.configcenterclient.abtest.PercentConditionMatcher
import com.cytavel.configcenterclient.abtest.conditionMatcher.MultipleABValueConditionMatcher
import com.cytavel.configcenterclient.repository.db.DbConfigRepository
import com.cytavel.configcenterclient.repository.db.DbModuleConfigAccessor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArrayList

class ConfigCenterManager(private val context: Context) {
    val initLog = "ConfigCenterManager init,"

    /**
     * Keyed by getType(), so registering a matcher whose type is already present replaces the
     * earlier one.
     */
    private val conditionMatchers: ConcurrentMap<String, ConditionMatcher> = ConcurrentHashMap()
    private val moduleListeners: ConcurrentMap<String, MutableList<ModuleConfigListener>> =
        ConcurrentHashMap()
    private val moduleAccessors: MutableMap<String, ModuleConfigAccessor> = ConcurrentHashMap()

    /**
     * Initializers run in declaration order, so repository is assigned here before the lazy tweaks
     * below can first read it.
     */
    init {
        initRepository()
    }

    private var configuration: Configuration? = null
    lateinit var repository: DbConfigRepository

    /**
     * Built on first access, sharing the cached accessor for the "abTest" module.
     */
    val abTweaks: AbTweaks by lazy {
        AbTweaksImpl(
            context,
            "abTest",
            getModuleAccessor("abTest")
        )
    }

    val greyTweaks: GreyTweaks by lazy {
        GreyTweaksImpl(
            context,
            "grayRelease",
            getModuleAccessor("grayRelease")
        )
    }

    /**
     * Recomputed on each read. It is null until applyConfiguration sets configuration, so the
     * methods that use it with ?. do nothing before then.
     */
    private val updater: DefaultConfigUpdater?
        get() = configuration?.let {
            DefaultConfigUpdater.getInstance(it, repository)
        }

    private fun initRepository() {
        repository = DbConfigRepository(context)
        repository.initialize()
    }

    fun getConditionMatcher(name: String): ConditionMatcher? {
        return conditionMatchers[name]
    }

    fun applyConfiguration(config: Configuration) {
        configuration = config
        ConfigLogger.setLogEnabled(config.isLogEnabled)

        // 初始化默认的client SDK自带的匹配过滤器
        val list = listOf(
            PercentConditionMatcher(),
            ABValueConditionMatcher(),
            MultipleABValueConditionMatcher()
        )

        // Built-ins go in first so that an app matcher of the same type overrides them in the loop
        // below.
        list.forEach { matcher ->
            conditionMatchers[matcher.getType()] = matcher
        }

        // 初始化APP自定义的过滤器
        config.conditionMatchers.forEach { matcher ->
            conditionMatchers[matcher.getType()] = matcher
        }

        // configuration was set just above, so this throws only if getInstance itself yields null.
        val configUpdater = updater!!
        configUpdater.update(config.updateConfig.moduleCodes)
    }

    fun addListener(moduleCode: String, moduleConfigListener: ModuleConfigListener) {
        // Lock-free read first; getOrPut under the lock ensures concurrent first callers end up
        // sharing one list.
        var listeners = moduleListeners[moduleCode]
        if (listeners == null) {
            synchronized(moduleListeners) {
                listeners = moduleListeners.getOrPut(moduleCode) { CopyOnWriteArrayList() }
            }
        }
        listeners?.add(moduleConfigListener)

        // SUCCESS calls onUpdateSuccess now; FAILED falls through to onUpdateFailed; any other
        // state returns and waits for notifyListeners. With no updater yet, the code also falls
        // through to onUpdateFailed.
        updater?.let { updater ->
            when (updater.getModuleUpdateState(moduleCode)) {
                ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS -> {
                    moduleConfigListener.onUpdateSuccess()
                    return
                }
                ConfigUpdater.ModuleUpdateState.UPDATE_FAILED -> {
                }
                else -> return
            }
        }

        moduleConfigListener.onUpdateFailed()
    }

    /**
     * Each listener is removed before its callback, so it hears one outcome and later
     * notifications skip it.
     */
    fun notifyListeners(moduleCode: String, success: Boolean) {
        // Iterate over a copy, since listeners are removed while notifying
        moduleListeners[moduleCode]?.toList()?.forEach {
            moduleListeners[moduleCode]?.remove(it)
            if (success) {
                it.onUpdateSuccess()
            } else {
                it.onUpdateFailed()
            }
        }
    }

    /**
     * One accessor per module code, created with the same double-checked pattern as the listener
     * lists.
     */
    fun getModuleAccessor(moduleCode: String): ModuleConfigAccessor {
        var accessor = moduleAccessors[moduleCode]
        if (accessor == null) {
            synchronized(moduleAccessors) {
                accessor = moduleAccessors.getOrPut(moduleCode) {
                    DbModuleConfigAccessor(moduleCode, repository)
                }
            }
        }
        return accessor!!
    }

    fun removeListener(moduleCode: String, moduleConfigListener: ModuleConfigListener) {
        moduleListeners[moduleCode]?.toList()?.forEach {
            if (it == moduleConfigListener) {
                moduleListeners[moduleCode]?.remove(it)
            }
        }
    }

    /**
     * Always false before applyConfiguration, since the updater is then null.
     */
    fun isModuleUpdated(moduleCode: String): Boolean =
        updater?.getModuleUpdateState(moduleCode) == ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS

    fun updateModule(moduleCode: String) {
        updater?.update(arrayOf(moduleCode))
    }

    fun clearDatabase() {
        repository.database.clearAllTables()
    }

    companion object {

        const val TAG = "ConfigCenterManager"
        private var instance: ConfigCenterManager? = null
        private var enabledFlag: Boolean = true

        @JvmStatic
        fun init(context: Context) {
            // Only the first call creates the manager; later calls keep the existing instance.
            if (instance == null) {
                synchronized(ConfigCenterManager::class.java) {
                    instance = ConfigCenterManager(context)
                }
            }
        }

        /**
         * 这个方法过时了，业务线不要自己去初始化;
         */
        @Deprecated("这个方法过时了，业务线不要自己去初始化;")
        @JvmStatic
        fun initWithConfiguration(context: Context, config: Configuration) {
        }

        @JvmStatic
        fun requireInstance(): ConfigCenterManager {
            // Also throws after clearInstance until init is called again.
            if (instance == null) {
                throw RuntimeException("调用getInstance()方法之前必须调用init 方法初始化ConfigCenterManager")
            }
            return instance!!
        }

        /**
         * The next init builds a fresh manager, including a newly initialized repository.
         */
        fun clearInstance() {
            instance = null
        }

        @JvmStatic
        fun setEnabled(flag: Boolean) {
            enabledFlag = flag
        }

        fun isEnabled(): Boolean {
            return enabledFlag
        }

        @JvmStatic
        fun buildGatewayUrl(proTag: String, envTag: String): String {
            // Differing tags give a host prefixed with envTag, e.g. envTag "test" gives
            // "test-mobileconfig-gateway"; equal tags give the unprefixed host.
            return if (proTag != envTag) {
                "https://$envTag-mobileconfig-gateway.example/api"
            } else {
                return "https://mobileconfig-gateway.example/api"
            }
        }

        val jsonConverter: JsonConverter = JsonConverterImpl()

    }
}
