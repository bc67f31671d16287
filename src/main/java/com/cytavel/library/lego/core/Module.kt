/*
 * Base class for page modules. It records the parent view and context when attached to a page, and
 * keeps loading flags that refresh, loadEnd and refreshComplete flip. It forwards actions as
 * ActionEvent values on an optional LiveData. It also caches data as JSON in an SPHandle named
 * from pageKey and key, so every cache call needs onAttachPage to have set a context whose
 * Activity is not finishing.
 */
package com.cytavel.library.lego.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.protocol.ActionEvent
import com.cytavel.library.lego.protocol.ILifeCircleListener
import com.cytavel.library.lego.protocol.IModule
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.support.ExtensionManager
import com.cytavel.library.lego.utils.GsonUtil
import com.cytavel.publicbundle.sp.SPHandle

/**
 *  模块基类
 */
open class Module : IModule {

    /**
     * Set only by onAttachPage and null before it, which turns cache reads and writes into no-ops.
     */
    var context: Context? = null
        private set
    var parent: ViewGroup? = null

    override var id = 0

    override var key: String = ""
    override var pageKey: String = ""
    override var dslUrl: String = ""
    override var uiVersion: String = ""
    override var lifeCircleListener: ILifeCircleListener? = null
    override var extraAttribute: ModuleExtraAttribute = ModuleExtraAttribute()
    var argument: Bundle? = Bundle()

    //模块事件
    override var eventData: MutableLiveData<ActionEvent>? = null
    override var eventObserver: Observer<ActionEvent>? = null
    // 是否在加载中
    var isLoading = false
    // 模块是否加载结束
    var isLoadEnd = false

    override var performance: IModulePerformance? = null

    var mRefreshComplete: Boolean = false

    /**
     * 上报是使用的参数
     */
    override var trackParam: Any? = null

    // 模块是否需要缓存
    override var needCache = false

    override var extension: ExtensionManager? = null

    override fun onAttachPage(parent: ViewGroup) {
        this.parent = parent
        this.context = parent.context
    }

    override fun onDetachPage() {
    }

    override fun onCreate() {}

    override fun onDestroy() {}

    // 页面已结束的Activity视为无效
    fun getValidContext(): Context? {
        // Gives null both when unattached and when the context is a finishing Activity; any other
        // context passes through.
        return context?.let {
            if (it is Activity && it.isFinishing) null
            else it
        }
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {}

    override fun setArguments(bundle: Bundle?) {
        this.argument = bundle
    }

    /**
     * refresh sets loading without load-end; loadEnd and refreshComplete set the reverse. Only
     * refreshComplete sets mRefreshComplete, which stays true until resetRefresh or revertStatus.
     */
    override fun refresh() {
        isLoadEnd = false
        isLoading = true
    }

    override fun loadEnd() {
        isLoadEnd = true
        isLoading = false
    }

    override fun refreshComplete() {
        mRefreshComplete = true
        isLoadEnd = true
        isLoading = false
    }


    override fun afterDataRefresh() {
    }

    override fun resetRefresh() {
        mRefreshComplete = false
    }

    open fun revertStatus() {
        resetRefresh()
        isLoadEnd = false
        isLoading = false
    }

    /**
     * 缓存module中使用的数据
     */
    fun cacheModuleData(data: Any?) {
        // Writes only non-null data on modules with needCache set. A serialization or storage
        // error is swallowed, so the previous cache entry stays.
        data ?: return
        if (!needCache) return
        try {
            val dataJson = gson.toJson(data)
            cacheString(moduleDataCacheKey, dataJson)
        } catch (e: Exception) {

        }
    }

    /**
     * 获取module获取到的数据
     */
    inline fun <reified T> getCachedModuleData(): T? {
        return try {
            val json = getModuleSp()?.getString(moduleDataCacheKey)
            // The reified T feeds an anonymous TypeToken, so a type such as List<Item> keeps its
            // element type. A missing entry or a parse error gives null. needCache is not checked
            // on read.
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
    //获取用于缓存数据的SP
    fun getModuleSp(): SPHandle? {

        getValidContext()?.let {
            // The store name joins pageKey and key with '~'. Modules on one page therefore keep
            // separate stores, and the shared moduleDataCacheKey cannot collide between them.
            return SPHandle.getInstance(it, "$pageKey~$key")
        }
        return null
    }

    fun cacheString(cacheKey: String, value: String?) {
        value ?: return
        getModuleSp()?.putString(cacheKey, value)
    }

    fun cacheJson(cacheKey: String, value: Any?) {
        value ?: return
        getModuleSp()?.putString(cacheKey, gson.toJson(value))
    }

    fun loadNetError() {
        loadEnd()
    }

    /**
     * 加载view
     */
    fun inflateView(layoutId: Int): View {
        // Inflates with no root, so the layout's root layout params are not applied until the view
        // is added to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null)
    }

    /**
     * 无参方法，通知Module事件，具体的Module自己处理发来的事件
     */
    fun sendEvent(action: String) = sendEvent(action, null)

    fun sendEvent(action: String, bundle: Bundle?) {
        // No-op while eventData is unset. LiveData's value setter must be called on the main
        // thread.
        eventData?.value = ActionEvent(action, bundle)
    }

    inline fun <reified T> getCachedJson(cacheKey: String): T? {
        return try {
            val json = getModuleSp()?.getString(cacheKey)
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun getCachedString(cacheKey: String): String? {
        return getModuleSp()?.getString(cacheKey)
    }

    val gson: Gson by lazy { Gson() }

    /**
     * Converts any object into T by a JSON round trip. Null input gives null, and so does a
     * failure, after its stack trace is printed.
     */
    inline fun <reified T> Any?.toDataClass(): T? {
        if (null == this) return null
        try {
            val jsonObject = gson.toJson(this)
            return gson.fromJson(jsonObject, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 解析json对象为对象
     */
    protected fun <T> jsonToModuleObj(moduleObj: Any?, clazz: Class<T>): T {
        return GsonUtil.jsonObjToObject(moduleObj, clazz)
    }

    /**
     * 解析json数组对象为对象列表
     */
    protected fun <T> jsonToModuleList(moduleObj: Any?, clazz: Class<T>): ArrayList<T> {
        return GsonUtil.jsonObjToList(moduleObj, clazz)
    }

    companion object {
        /**
         * Key under which cacheModuleData writes and getCachedModuleData reads a module's data.
         */
        const val moduleDataCacheKey: String = "module_data"
    }

}
