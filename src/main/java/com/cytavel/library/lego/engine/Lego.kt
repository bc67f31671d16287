/*
 * Wires a LegoRecyclerView to its card manager and runs a page's load cycle: preset modules first,
 * then cached modules, then a network request, each passed through compose with a data-source tag.
 * The Builder fills in default configs, wraps the module provider in fallback and tail providers,
 * and creates the per-page cache manager. After that, start has to be called, because it installs
 * the callbacks and the request command before any compose. A non-empty network success sets
 * hasData, which drops a late async cache result, and it saves a copy of the fetched modules for
 * the next cache load.
 */
package com.cytavel.library.lego.engine

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.CardManager
import com.cytavel.library.lego.core.IFooterHolder
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.library.lego.engine.service.RequestParam
import com.cytavel.library.lego.engine.support.cache.ModuleCacheManager
import com.cytavel.library.lego.helper.DynamicCard
import com.cytavel.library.lego.helper.DynamicLinearCard
import com.cytavel.library.lego.helper.grid.helper.GridSpotlightOffer
import com.cytavel.library.lego.helper.grid.helper.ISpotLightGuide
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.protocol.IRequestCommand
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.provider.cardprovider.CardProvider
import com.cytavel.library.lego.provider.cardprovider.PrimaryCardProvider
import com.cytavel.library.lego.provider.cardprovider.TailCardProvider
import com.cytavel.library.lego.support.ExtensionManager
import com.cytavel.library.lego.support.Performance
import com.cytavel.library.lego.utils.LegoTrackHelper

/**
 * Lego框架入口类
 * 
 * 负责协调整个Lego框架的运行，包括：
 * - 模块加载和渲染
 * - 数据加载（缓存/网络）
 * - 性能监控
 * - 扩展回调
 * 
 * 使用方式：
 * ```
 * Lego.Builder(recyclerView)
 *     .setModuleProvider(provider)
 *     .setDataProvider(dataProvider)
 *     .build()
 *     .start()
 * ```
 * 
 */
class Lego private constructor(
    cardManager: CardManager,
    private val cacheConfig: CacheConfig,
    private val performance: Performance,
    private val moduleCacheManager: ModuleCacheManager,
    private val pageKey: String = "",
) : IRequestCommand {

    /** 扩展回调 */
    var extensionCallBack: ExtensionCallBack? = null
    
    /** 数据提供者 */
    private var dataProvider: IDataProvider? = null
    
    /** 卡片管理器 */
    var cardManager = cardManager

    /**
     * 启动Lego框架
     * 
     * 执行流程：
     * 1. 设置各种回调
     * 2. 组装模块
     * 3. 从缓存加载（如果启用）
     * 4. 从网络加载
     * 
     * @param modules 预设模块列表
     * @param legoCallback 回调接口
     * @param back 扩展回调
     * @param fillDataSource 数据源类型
     * @return Lego实例
     */
    fun start(
        modules: MutableList<ModuleEntity>? = null,
        legoCallback: LegoCallback? = null,
        back: ExtensionCallBack? = null,
        fillDataSource: LegoDataSource = LegoDataSource.FILL_DATA_SOURCE,
    ): Lego {
        performance.callback = legoCallback
        cardManager.extensionCallBack = back
        // Gives the card manager this instance as its IRequestCommand, whose requestData fetches a
        // single card by key.
        cardManager.requestCommand = this
        cardManager.destroyCallback = ::destroy
        // Assigned before the first compose, which calls beforeCompose through this field; if it
        // were set afterwards, the preset modules would skip the hook.
        extensionCallBack = back
        compose(modules, fillDataSource)
        // Cache loading sits between the preset modules and the request, so a synchronous cache is
        // composed before the request is even sent.
        if (cacheConfig.isEnable()) {
            loadFromCache()
        }
        // Runs whether or not the cache is enabled.
        loadFromNet()
        return this
    }

    /**
     * 上报数据加载失败
     */
    private fun reportError(errorCode: Int, errorMsg: String?) {
        // Sends the error code as text and replaces a null message with empty text.
        LegoTrackHelper.trackPlatformEvent(
            "", hashMapOf(
                "code" to errorCode.toString(), "msg" to (errorMsg ?: "")
            )
        )
    }

    /**
     * 组装模块
     * 
     * @param modules 模块列表
     * @param dataSource 数据源类型
     * @param init 是否初始化
     */
    private fun compose(
        modules: MutableList<ModuleEntity>?,
        dataSource: LegoDataSource,
        init: Boolean = true,
    ) {
        // The hook runs before the emptiness check, so it fires for null or empty lists too, and a
        // module it adds to an empty mutable list gets that list composed.
        extensionCallBack?.beforeCompose(modules, dataSource)
        // For null or empty input, nothing is marked and the card manager is untouched.
        if (modules.isNullOrEmpty()) {
            return
        }

        performance.markComposeDataFinish()
        
        if (cardManager.parentView.mFooter != null) {
            // Appended to the caller's own list, so when a footer exists it always follows the
            // received modules.
            modules.add(ModuleEntity("_footer"))
        }
        
        // Every module, the footer included, gets this page's key before the card manager sees it.
        modules.forEach { it.pageKey = pageKey }
        // init is true for preset and cache loads, and for network loads it is the configStatus
        // passed to loadFromNet.
        cardManager.loadData(dataSource, init)
        cardManager.applyModuleEntities(modules, dataSource, init, ComposeCallback(cardManager, this))
        performance.markDispatchFinish()
    }

    /**
    从缓存加载数据

     * 优先使用_preLoadDataService
     */
    private fun loadFromCache() {
        //_preLoadDataService.modules要优先与异步缓存
        val cacheModules = cacheConfig.getPreLoadDataService()?.getModules(pageKey)
        // When the preload service has modules, the stored cache is not read at all, in either
        // sync or async mode.
        if (cacheModules.isNullOrEmpty().not()) {
            compose(cacheModules, LegoDataSource.CACHE_DATA_SOURCE)
            return
        }


        if (cacheConfig.isAsync()) {
            moduleCacheManager.loadFromCache {
                // The async result is dropped once a non-empty network response has arrived, so
                // cached modules are not composed after network data.
                if (hasData) return@loadFromCache
                compose(it?.toMutableList(), LegoDataSource.CACHE_DATA_SOURCE, true)
            }
        } else {
            // A synchronous read composes before loadFromNet runs, and when nothing is stored,
            // compose receives null and returns early.
            compose(
                moduleCacheManager.loadModulesCache()?.toMutableList(), LegoDataSource.CACHE_DATA_SOURCE, true
            )
        }

    }

    /**
     * Becomes true only on a non-empty network success and is never reset here; only the async
     * cache path reads it.
     */
    private var hasData = false

    /**
     * 从网络加载数据
     * 
     * 网络加载完成后会：
     * 1. 重新组装模块
     * 2. 保存到缓存
     * 3. 应用扩展回调
     */
    fun loadFromNet(configStatus: Boolean = true) {
        // Without a data provider nothing is requested and neither callback runs, so the
        // LegoCallback gets neither onDataReady nor onError.
        dataProvider?.requestData(RequestParam(pageKey), object : IDataProvider.DataCallback {
            override fun onError(errorCode: Int, errorMsg: String?) {
                // The network phase is marked finished on failure as well, before the page's
                // onError.
                performance.markNetDataFinish()
                performance.callback?.onError(errorCode, errorMsg)
                reportError(errorCode, errorMsg)
            }

            override fun onSuccess(modules: MutableList<ModuleEntity>) {
                // compose takes each list module's "items" out of its data: the cache gets a copy of what was fetched
                val fetched = Gson().fromJson<List<ModuleEntity>>(Gson().toJson(modules), object : TypeToken<List<ModuleEntity>>() {}.type)
                // An empty list leaves hasData false, so a pending async cache can still be shown,
                // though the empty list is still composed (which returns early) and saved.
                if (modules.size > 0) {
                    hasData = true
                }
                performance.markNetDataFinish()
                performance.callback?.onDataReady()
                // configStatus, true by default, becomes compose's init flag.
                compose(modules, LegoDataSource.NET_DATA_SOURCE, configStatus)
                // Only network successes reach a spotlight guide; preset and cache loads are never
                // offered.
                spotlightOffer?.offer(modules)
                moduleCacheManager.saveModulesCache(fetched)
                applyExtensions()
            }
        })
    }

    /**
     * Requests one card's data by putting only its key in the request, and CardDataCallback
     * handles the answer instead of compose.
     */
    override fun requestData(card: ICard) {
        dataProvider?.requestData(
            RequestParam(pageKey, arrayOf(card.key)),
            CardDataCallback(card)
        )
    }

    /**
     * 销毁Lego实例
     * 
     * 取消数据加载并清除缓存
     */
    fun destroy() {
        // Any exception from release or clearCache is swallowed, and if release throws, the cache
        // is not cleared.
        try {
            dataProvider?.release()
            moduleCacheManager.clearCache()
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * 应用扩展回调
     * 
     * 将扩展管理器的数据保存到缓存
     */
    fun applyExtensions() {
        // Persists the current extensions as the pre-layout cache through this page's cache
        // manager, after each network success.
        moduleCacheManager.savePreLayoutCache(ExtensionManager.getExtensions())
    }
    
    /**
     * Null until observerGridSpotlight is called, and each call builds a new offer for the given
     * guide.
     */
    private var spotlightOffer: GridSpotlightOffer? = null

    /** The page hears the cards' action events. */
    fun observer(observer: Observer<Any>) = cardManager.observeEvents { observer.onChanged(it) }

    /** Grid spotlights of the modules loaded from now on are offered to [guide]. */
    fun observerGridSpotlight(guide: ISpotLightGuide) {
        spotlightOffer = GridSpotlightOffer(guide, cardManager)
    }

    fun cancelGridSpotlight() {
        // Does nothing if no guide was ever registered.
        spotlightOffer?.cancel()
    }

    /**
     * 获取缓存的模块
     * 
     * @return 模块列表
     */
    fun getCachedModules():MutableList<ModuleEntity>? {
        // Follows the same priority as loadFromCache but always reads synchronously and composes
        // nothing.
        val cacheService = cacheConfig.getPreLoadDataService()?.getModules(pageKey)
        if (cacheService.isNullOrEmpty().not()) {
            return cacheService
        }
        // Falls back to the stored cache, returning a new mutable list, or null when nothing is
        // stored.
        return moduleCacheManager.loadModulesCache()?.toMutableList()
    }


    /**
     * Lego构建器
     * 
     * 使用Builder模式构建Lego实例
     */
    class Builder(var recyclerView: LegoRecyclerView) {
        private var moduleProvider: IModuleProvider<ICard>? = null
        private var cacheConfig: CacheConfig? = null
        private var dataProvider: IDataProvider? = null
        private var layoutConfig: LayoutConfig? = null
        private var footerHolder: IFooterHolder? = null
        private var pageKey: String = ""

        /**
         * 构建尾部模块提供者
         */
        private fun createProviderWithTail(moduleProvider: IModuleProvider<ICard>?): IModuleProvider<ICard> {
            // Without a given provider, a default CardProvider is used as the primary one.
            val primaryProvider = moduleProvider ?: CardProvider()
            return TailCardProvider(
                PrimaryCardProvider(primaryProvider,
                    object : IModuleProvider<ICard> {
                        override fun provide(moduleEntity: ModuleEntity?): ICard? {
                            if (moduleEntity == null) {
                                return null
                            }
                            // The fallback builds cards from moduleType alone: 2 gives
                            // DynamicCard, 3 gives DynamicLinearCard with
                            // moduleEntity.withHeader(), and any other type, like a null entity,
                            // gives null.
                            return (when (moduleEntity.moduleType) {
                                2 -> DynamicCard()
                                3 -> DynamicLinearCard(moduleEntity.withHeader())
                                else -> null
                            })
                        }
                    }), TailModuleProvider()
            )
        }

        fun setFooterHolder(footerHolder: IFooterHolder?) = apply {
            this.footerHolder = footerHolder
        }

        /** 设置模块提供者 */
        fun setModuleProvider(moduleProvider: IModuleProvider<ICard>?) = apply {
            this.moduleProvider = moduleProvider
        }

        /** 设置缓存配置 */
        fun setCacheConfig(cacheConfig: CacheConfig) = apply { this.cacheConfig = cacheConfig }

        /** 设置布局配置 */
        fun setLayoutConfig(layoutConfig: LayoutConfig) = apply { this.layoutConfig = layoutConfig }

        /** 设置数据提供者 */
        fun setDataProvider(dataProvider: IDataProvider) = apply { this.dataProvider = dataProvider }
        
        /** 设置页面Key */
        fun setPageKey(pageKey: String) = apply { this.pageKey = pageKey }

        /**
         * 构建Lego实例
         * 
         * @return Lego实例
         */
        fun build(): Lego {
            // The footer holder is set on the view before init and before the card manager is
            // created.
            footerHolder?.let {
                recyclerView.setFooterHolder(it)
            }

            // The view's init and the card manager receive the same LayoutConfig instance, either
            // the given one or a default.
            val layoutConfigOrDefault = layoutConfig ?: LayoutConfig()
            recyclerView.init(layoutConfigOrDefault)
            val cardManager = CardManager(
                recyclerView, createProviderWithTail(moduleProvider), layoutConfigOrDefault
            )
            val cacheConfigOrDefault = cacheConfig ?: CacheConfig()
            val performance = Performance(recyclerView)
            // The cache manager captures pageKey here, so setPageKey must be called before build
            // to take effect.
            val moduleCacheManager = ModuleCacheManager(recyclerView.context, pageKey)
            val lego = Lego(
                cardManager, cacheConfigOrDefault, performance, moduleCacheManager, pageKey
            )
            // Set after construction because it isn't a constructor parameter; if left null,
            // loadFromNet and requestData silently do nothing.
            lego.dataProvider = dataProvider
            return lego
        }
    }

}
