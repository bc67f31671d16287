/*
 * Keeps a page's modules in step with a list of module entities and with the hosting activity's
 * lifecycle. applyModuleEntities is the main path: it drops ignored entities, builds new modules
 * through the provider, and destroys modules whose keys no longer appear. It then refreshes the
 * data of the rest and rebuilds moduleByKey and modules in the entity order. refreshStrategy
 * decides whether each module's data refresh runs right after it is built or aligned, or in one
 * pass after the new order is published. Activity pause, resume, stop and destroy events are
 * forwarded once each to listeners and modules, and actions travel between modules through one
 * lazily created LiveData.
 */
package com.cytavel.library.lego.core

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.engine.ExtensionCallBack
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.protocol.ActionEvent
import com.cytavel.library.lego.protocol.ILifeCircleListener
import com.cytavel.library.lego.protocol.IModule
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.protocol.LegoUIVersion
import com.cytavel.library.lego.support.ModuleLifeCircleProtect
import com.cytavel.library.lego.support.ModulePerformance
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.logWithTag

/**
 * 模块管理者
 */
abstract class ModuleManager<T : IModule>(
    val parentView: LegoRecyclerView,
    private val moduleProvider: IModuleProvider<T>,
) : LifecycleObserver, IModuleManager<T> {

    /**
     * Listeners that receive pause, resume and stop; no code in this class adds to it, so
     * subclasses fill it.
     */
    protected val lifeCircleListeners: MutableList<ILifeCircleListener> = mutableListOf()

    /**
     * AFTER_MODULE_CREATE refreshes each module as it is built or aligned, and
     * AFTER_ALL_MODULES_NOTIFY refreshes them all after currentModulesCallback has run.
     */
    var refreshStrategy: LayoutConfig.DataRefreshStrategy =
        LayoutConfig.DataRefreshStrategy.AFTER_MODULE_CREATE

    protected open var moduleLimit: Int = 99

    /**
     * Its values are the starting set that applyModuleEntities diffs against, and the set
     * onDestroy tears down; if it is empty, every entity is treated as new.
     */
    protected val moduleMap: LinkedHashMap<String, T> = LinkedHashMap()
    /**
     * Null until the first applyModuleEntities call, then rebuilt on each call in the order of the
     * incoming entities.
     */
    protected var moduleByKey: LinkedHashMap<String, T>? = null

    /**
     * Holds the same modules as moduleByKey in the same order, so it can be reached by index.
     */
    protected var modules: MutableList<T>? = null

    private val eventData: Lazy<MutableLiveData<ActionEvent>> = lazy {
        MutableLiveData()
    }

    protected val context: Context = parentView.context
    protected val recyclerView: LegoRecyclerView get() = parentView
    /**
     * Holds the last lifecycle event handled, so a repeated event of the same kind is ignored.
     */
    private var lifecycleEvent: Lifecycle.Event? = null

    var extensionCallBack: ExtensionCallBack? = null
    var destroyCallback: (() -> Unit)? = null

    /**
     * Lifecycle events reach this manager only when the view's context is an AppCompatActivity;
     * with any other context, no pause, resume, stop or destroy handling runs.
     */
    init {
        (context as? AppCompatActivity)?.lifecycle?.addObserver(this)
    }

    /**
     * This removes "items" from the entity's own map, so a later call on the same entity finds
     * nothing and returns null; a non-map moduleData also returns null.
     */
    private fun extractItems(moduleData: ModuleEntity): Any? {
        return if (moduleData.moduleData is MutableMap<*, *>) {
            val map =
                moduleData.moduleData as? MutableMap<Any?, Any?>
            map?.remove("items")
        } else null
    }

    private fun dispatchDataRefresh(
        moduleEntity: ModuleEntity,
        module: T,
        legoDataSource: LegoDataSource,
    ) {
        // Type 3 splits list data: for moduleData {"items": [a, b], "title": "x"}, onDataRefresh
        // receives [a, b] and setExtraData receives {"title": "x"}. Type 2 and every other type
        // pass the whole moduleData.
        when (moduleEntity.moduleType) {
            2 -> {
                module.onDataRefresh(moduleEntity.moduleData, legoDataSource)
            }
            3 -> {
                // This has to run before setExtraData, because that call then receives the map
                // with "items" already removed.
                val listItems = extractItems(moduleEntity)
                module.extraAttribute.setExtraData(moduleEntity.moduleData as? Map<*, *>)
                module.onDataRefresh(moduleData = listItems, legoDataSource = legoDataSource)
            }
            else -> {
                module.onDataRefresh(moduleEntity.moduleData, legoDataSource)
            }
        }
    }

    /**
     * This sets dslUrl (null becomes "") and trackParam before the data goes in, and it brackets
     * the refresh with performance timing.
     */
    private fun refreshModule(module: T, moduleEntity: ModuleEntity, source: LegoDataSource) {
        module.dslUrl = moduleEntity.dslUrl ?: ""
        module.trackParam = moduleEntity.trackParam
        val performance = module.performance
        performance?.onLoadStart()
        try {
            dispatchDataRefresh(moduleEntity, module, source)
            module.afterDataRefresh()
            performance?.onLoadEnd()
        } catch (e: Exception) {
            performance?.onLoadError(e)
        }
    }

    /**
     * This compares the old key order with modules by position: old [a, b] against new [b, a]
     * differs at index 0 and returns true, and any change in size returns true without comparing
     * keys.
     */
    private fun isModuleListChanged(listKeys: List<String>): Boolean {
        val countOld: Int = listKeys.size
        val countNew = modules?.size ?: 0
        if (countOld == countNew) {
            for (index in 0 until countOld) {
                if (listKeys[index] != modules?.get(index)?.key) {
                    logWithTag("legolego", "列表变了", listKeys[index])
                    return true
                }
            }
        } else {
            return true
        }
        return false
    }

    private fun removeEventObserver(observer: Observer<ActionEvent>) {
        try {
            getEventData().removeObserver(observer)
        } catch (e: Exception) {
            LegoTrackHelper.trackException(e)
        }
    }

    /**
     * The page key comes from the first entity only; an empty list or a null pageKey gives "".
     */
    private fun resolvePageKey(netModules: List<ModuleEntity>): String {
        if (netModules.isNotEmpty()) {
            val moduleEntity = netModules[0]
            return moduleEntity.pageKey ?: ""
        }
        return ""
    }


    /**
     * This takes the module out of both maps and the ordered list, with only the first key match
     * removed from the list. It then calls the subclass hook, the extension callback, onDetachPage
     * and onDestroy, in that order.
     */
    private fun removeModule(module: T) {
        val key = module.key
        logWithTag("删除模块:", key)
        moduleMap.remove(key)
        moduleByKey?.remove(key)
        modules?.let {
            var index = -1
            for ((itemIndex, item) in it.withIndex()) {
                if (item.key == key) {
                    index = itemIndex
                    break
                }
            }
            if (index >= 0 && index < it.size) {
                it.removeAt(index)
            }
        }
        onModuleRemoved(module)
        extensionCallBack?.onModuleDestroyed(module)
        module.onDetachPage()
        module.onDestroy()
    }

    protected open fun onModuleRemoved(module: T) {}

    protected open fun onModulesUpdated() {}

    /**
     * This is open so a subclass can return a different LiveData; the default is created on first
     * use.
     */
    protected open fun getEventData(): MutableLiveData<ActionEvent> {
        return eventData.value
    }

    /**
     * Returns null before the first apply or when the key is not in the current order.
     */
    open fun findModule(key: String): T? {
        return (moduleByKey as? Map<String, T>)?.get(key)
    }

    /**
     * The observer is tied to the activity's lifecycle, so LiveData removes it when the activity
     * is destroyed; with a non-activity context it is never registered.
     */
    fun observeEvents(observer: Observer<ActionEvent>) {
        if (context is AppCompatActivity) {
            getEventData().observe(context as LifecycleOwner, observer)
        }
    }

    /**
     * This uses setValue, which LiveData requires to be called on the main thread, and it delivers
     * the event to active observers at once.
     */
    fun sendEvent(action: String, extra: Bundle? = null) {
        getEventData().value = ActionEvent(action, extra)
    }

    override fun updateModules(
        modules: List<ModuleEntity>,
        legoDataSource: LegoDataSource,
        currentModulesCallback: (hasChanges: Boolean) -> Unit,
    ) {
        // This is applyModuleEntities with refreshExistingModules set to true, so kept modules
        // also get refresh().
        applyModuleEntities(modules, legoDataSource, true, currentModulesCallback)
    }

    /**
     * @param netModules 代表当前要创建的模块集合
     * @param legoDataSource 数据来源
     */
    override fun applyModuleEntities(
        netModules: List<ModuleEntity>,
        legoDataSource: LegoDataSource,
        refreshExistingModules: Boolean,
        currentModulesCallback: (Boolean) -> Unit,
    ) {
        //修改前的顺序集合 判断模块顺序还是否有变化
        val oldOrder = ArrayList<String>()
        // Keys in the order shown before this update, used later by isModuleListChanged.
        this.modules?.forEach { oldOrder.add(it.key) }
        val newModules = ArrayList<ModuleEntity>()
        //处理下需要保留的模块
        val pageKey = resolvePageKey(netModules)
        // Entities whose moduleKey is in the protected set for this page are dropped, so they are
        // neither created nor treated as current, and the same set is reported back at the end.
        val ignoredModules = ModuleLifeCircleProtect.getIgnoredModules(context, pageKey)
        if (ignoredModules.isNullOrEmpty()) {
            newModules.addAll(netModules)
        } else {
            newModules.addAll(netModules.filter { !ignoredModules.contains(it.moduleKey) })
        }
        //缓存一份之前的模块数据
        val updatedModuleByKey =
            HashMap<String, T>().apply {
                moduleMap.forEach { item ->
                    put(item.key, item.value)
                }
            }
        // Example: with moduleMap {a, b} and entities [b, c], c is created, a is destroyed, b is
        // aligned, and the new order is [b, c].
        val isRecreateModel = updatedModuleByKey.isEmpty()
        val unassignedModels = ArrayList<ModuleEntity>()
        if (isRecreateModel) {
            unassignedModels.addAll(newModules)
        } else {
            //新服务端数据中 有但是之前缓存中没有的模块 需要走模块初始化流程
            unassignedModels.addAll(newModules.filter { dataItem ->
                updatedModuleByKey.keys.all { k -> k != dataItem.moduleKey }
            })
            //新数据中全部模块的key
            val newKeys = newModules.map { it.moduleKey ?: "" }
            //之前缓存中有，后端下发新数据中没有的模块 需要删除
            val allKeys = updatedModuleByKey.keys.filter { item ->
                !newKeys.contains(item)
            }
            // Each key is taken out of the working map before removeModule runs, so the sorting
            // steps below never pick up a destroyed module.
            allKeys.forEach { k ->
                //模块运行过程中  被动删除的
                val entity = updatedModuleByKey.remove(k)
                entity?.let {
                    removeModule(it)
                }

            }
        }

        // Entities with a null moduleKey are skipped, and a provider that returns null leaves that
        // key without a module, so it is missing from the new order.
        unassignedModels.forEach { moduleEntity ->
            moduleEntity.moduleKey?.let { entityKey ->
                val newModule = moduleProvider.provide(moduleEntity)
                newModule?.let {
                    // The module is stored before its setup runs, so even if onModuleAdded throws,
                    // it stays in the map and in the new order.
                    updatedModuleByKey[entityKey] = it
                    it.key = entityKey
                    it.uiVersion =
                        moduleEntity.uiVersion ?: LegoUIVersion.VERSION_1.version
                    it.pageKey = pageKey
                    it.needCache = moduleEntity.needCache ?: false
                    val performance = ModulePerformance(entityKey, context, pageKey)
                    it.performance = performance
                    try {
                        onModuleAdded(it)
                        performance.moduleId = it.id
                        performance.onCreated()
                    } catch (e: Exception) {
                        performance.recordCreateError(e)
                        // After a creation error, this entity skips its immediate data refresh and
                        // moves on to the next one.
                        return@forEach
                    }

                    if (LayoutConfig.DataRefreshStrategy.AFTER_MODULE_CREATE == refreshStrategy) {
                        refreshModule(it, moduleEntity, legoDataSource)
                    }
                }
            }
        }

        // 同步已存在模块的属性与刷新（不含本次新建的 unassignedModels 中的模块）
        if (!isRecreateModel) {
            // This filter uses equality on the entity objects, so only entities that were not just
            // created are aligned here.
            val alignableModules = newModules.filter { it !in unassignedModels }
            for (moduleEntity in alignableModules) {
                val entityKey = moduleEntity.moduleKey ?: continue
                val existingModule = updatedModuleByKey[entityKey] ?: continue
                // A null needCache resets the flag to false instead of keeping the old value.
                existingModule.needCache = moduleEntity.needCache ?: false
                if (refreshExistingModules) {
                    existingModule.refresh()
                }
                if (LayoutConfig.DataRefreshStrategy.AFTER_MODULE_CREATE == refreshStrategy) {
                    refreshModule(existingModule, moduleEntity, legoDataSource)
                }
            }
        }
        //排序处理
        val sortedModules = LinkedHashMap<String, T>()
        // The order follows the filtered entities; a key that appears twice keeps its first
        // position, and keys with no module are left out.
        newModules.forEach { entity ->
            val moduleKey = entity.moduleKey ?: return@forEach
            val module = updatedModuleByKey[moduleKey] ?: return@forEach
            sortedModules[moduleKey] = module
        }
        moduleByKey = sortedModules
        this.modules = sortedModules.values.toMutableList()
        // 通知模块顺序是否发生变化
        currentModulesCallback(isModuleListChanged(oldOrder))
        //是否统一触发模块的数据更新通知，默认一个一个模块通知
        if (LayoutConfig.DataRefreshStrategy.AFTER_ALL_MODULES_NOTIFY == refreshStrategy) {
            // Each module is refreshed with its entity in list order; for type 3, the entity's
            // "items" are taken out at this point.
            newModules.forEach { entity ->
                val moduleKey = entity.moduleKey ?: return@forEach
                val module = updatedModuleByKey[moduleKey] ?: return@forEach
                refreshModule(module, entity, legoDataSource)
            }
        }
        //处理一次需要保留的模块
        ModuleLifeCircleProtect.reportIgnoredModules(context, ignoredModules)
        onModulesUpdated()
    }

    /**
     * Iterates in display order; before the first apply there is nothing to visit.
     */
    open fun forEachModule(action: (Map.Entry<String, T>) -> Unit) {
        moduleByKey?.forEach {
            action.invoke(it)
        }
    }

    /**
     * Matches on id, not key, and returns the first match.
     */
    open fun getModuleById(moduleId: Int): T? {
        return modules?.firstOrNull { it.id == moduleId }
    }

    /**
     * Returns null when no list exists yet and -1 when no module has a matching id.
     */
    open fun indexOfModule(module: T): Int? {
        val list = modules
        if (list != null) {
            for ((index, item) in list.withIndex()) {
                if (item.id == module.id) {
                    return index
                }
            }
            return -1
        }
        return null
    }

    /**
     * Returns null only when no list exists yet; an out-of-range index throws.
     */
    open fun getModuleAt(index: Int): T? {
        return modules?.get(index)
    }

    open fun getFirstModule(): T? {
        return modules?.firstOrNull()
    }

    open fun getModuleCount(): Int {
        return modules?.size ?: 0
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {

        // The destroy work runs at most once, and the activity observer is removed first.
        if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
            return
        }
        lifecycleEvent = Lifecycle.Event.ON_DESTROY
        (context as? AppCompatActivity)?.lifecycle?.removeObserver(this)
        // The modules torn down are the values of moduleMap; moduleByKey and modules are then only
        // emptied, and destroyCallback runs last.
        moduleMap.values.forEach {
            it.eventObserver?.let { eventObserver ->
                removeEventObserver(eventObserver)
            }
            it.onDetachPage()
            it.onDestroy()
        }
        moduleByKey?.clear()
        modules?.clear()
        destroyCallback?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Repeated pause events in a row are dropped, and listeners are told before the subclass
        // hook.
        if (lifecycleEvent == Lifecycle.Event.ON_PAUSE) {
            return
        }
        lifecycleEvent = Lifecycle.Event.ON_PAUSE
        lifeCircleListeners.forEach { it.onPause() }
        onPagePause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        // Repeated resume events in a row are dropped, and listeners are told before onPageResume.
        if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
            return
        }
        lifecycleEvent = Lifecycle.Event.ON_RESUME
        lifeCircleListeners.forEach { it.onResume() }
        onPageResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Stop goes only to listeners; there is no subclass hook for it.
        if (lifecycleEvent == Lifecycle.Event.ON_STOP) {
            return
        }
        lifecycleEvent = Lifecycle.Event.ON_STOP
        lifeCircleListeners.forEach { it.onStop() }
    }

    protected open fun onPageResume() {}
    protected open fun onPagePause() {}
}
