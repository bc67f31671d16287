/*
 * Manages the cards shown in one LegoRecyclerView. Each added card gets an id, a change listener,
 * the request command and the layout config, then creates its adapters, is stored in moduleMap by
 * key, and is wired to events, lifecycle listeners and load-more status. Construction registers a
 * load-more scroll listener and, unless an initializer parameter turns it off, an exposure
 * listener; the exposure listener also follows page resume, page pause and data loads. The layout
 * config decides whether adapters are added right after a card's onCreate and whether they are
 * removed when the card goes. On destroy the scroll listeners are cleared unless another parameter
 * disables that.
 */
package com.cytavel.library.lego.core

import androidx.lifecycle.LifecycleObserver
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.getInitializer
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.protocol.ICardChangeListener
import com.cytavel.library.lego.protocol.IModule
import com.cytavel.library.lego.protocol.IRequestCommand
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.support.ExtensionManager
import com.cytavel.library.lego.support.expose.ExposeScrollListener

/**
 * CardManager 管理所有的Card
 */
class CardManager(recyclerView: LegoRecyclerView,
                  moduleProvider: IModuleProvider<ICard>,
                  layoutConfig: LayoutConfig) : ModuleManager<ICard>(recyclerView, moduleProvider), LifecycleObserver, ICardChangeListener {

    /**
     * 加载更多的滑动监听
     */
    private val loadMoreListener = OnLoadMoreScrollerListener(recyclerView, this)

    /**
     * Null when exposure is disabled; every use is null-safe.
     */
    private var exposeScrollListener: ExposeScrollListener? = null

    /**
     * Copied into each card at add time, so assigning it later does not reach cards that were
     * already added.
     */
    var requestCommand: IRequestCommand? = null

    /**
     * 页面配置信息
     */
    var layoutConfig: LayoutConfig = layoutConfig

    init {
        recyclerView.addOnScrollListener(loadMoreListener)
        setupExposeListener()

        // Reads the constructor parameter, so the parent's refresh strategy follows the config
        // given at construction.
        refreshStrategy = layoutConfig.dataRefreshStrategy
    }

    /**
     * Forwards the card's loading, load-end and no-more states to the matching recycler view
     * methods.
     */
    private fun bindLoadMore(loadMore: ILoadMore) {
        loadMore.setLoadMoreStatusListener(object : ILoadMoreCallback {
            override fun onLoading() {
                recyclerView.onLoading()
            }

            override fun onLoadEnd() {
                recyclerView.loadEnd()
            }

            override fun onLoadEndWithNoMore() {
                recyclerView.loadEndWithNoMore()
            }
        })
    }

    private fun addCardInternal(card: ICard) {
        val cardKey = card.key
        // A duplicate key is ignored: the first card is kept and no id is used up.
        if (moduleMap.keys.contains(cardKey)) return

        // Ids come from a counter that grows by one for each accepted card; for example, if
        // moduleLimit is 3, this card gets 3 and the next gets 4. getCardByPosition finds cards by
        // this id.
        card.id = moduleLimit++
        card.changeListener = this@CardManager
        card.requestCommand = requestCommand
        card.layoutConfig = layoutConfig
        // The card receives its listener, command and config before onAttachPage and
        // createAdapters run.
        card.onAttachPage(recyclerView)

        attachExtension(card)

        // step 1 创建对应的 Adapter
        card.createAdapters(layoutConfig)

        // step 2 Module关联
        moduleMap[cardKey] = card

        bindLoadMoreIfNeeded(card)

        // step 3 绑定展示数据
        card.eventData = getEventData()
        // Events are observed only for cards that expose an observer.
        val eventObserver = card.eventObserver
        if (null != eventObserver) {
            observeEvents(eventObserver)
        }

        // step 4 模块生命周期绑定
        card.lifeCircleListener?.apply {
            lifeCircleListeners.add(this)
        }

        // step 5 模块创建
        card.onCreate()

        extensionCallBack?.onModuleCreated(card)

        // Under any other strategy, adapters are not added here and can be supplied through
        // setAdapterList.
        if (LayoutConfig.ModuleNotifyStrategy.AFTER_CREATE == layoutConfig.moduleNotifyStrategy) {
            recyclerView.addAdapters(card.getAdapters())
            card.afterAddAdapters()
        }
    }

    /**
     * 添加扩展
     */
    private fun attachExtension(card: ICard) {
        if (card is ILayout) {
            // Only cards that are also ILayout get an ExtensionManager.
            val extensionManager = ExtensionManager(context, card)
            extensionManager.setPreLoadLayoutService(layoutConfig.preLoadLayoutService)
            card.extension = extensionManager
        }
    }

    private fun bindLoadMoreIfNeeded(card: ICard) {
        if (card is ILoadMore) {
            bindLoadMore(card)
        }
    }

    fun getCardByPosition(position: Int): ICard? {
        // A position with no match falls back to id 0, so it resolves to the card whose id is 0 if
        // one exists.
        val id = recyclerView.findAdapterPosition(position)?.cardId ?: 0
        return moduleMap.values.firstOrNull { it.id == id }
    }

    /**
     * 模块被关联
     */
    override fun onModuleAdded(module: ICard) {
        module as ICard
        addCard(module)
    }

    /**
     * 添加模块到该Manager
     */
    fun addCard(module: ICard) {
        addCardInternal(module)
    }

    /**
     * 模块被移除
     */
    override fun onModuleRemoved(module: ICard) {
        module as ICard
        removeCard(module)
    }


    override fun onCardChanged(card: ICard, position: Int) {

    }

    override fun onCardRemoved(card: ICard) {

    }

    /**
     * 设置 RecyclerView 的 Adapter 列表
     */
    fun setAdapterList(adapterList: List<LayoutViewAdapter>) {
        recyclerView.setAdapters(adapterList)
    }

    /**
     * Removal in the parent comes first; adapters are taken out of the recycler view only for
     * STAGGER_RV or styled configs.
     */
    protected fun removeCard(module: ICard) {
        super.onModuleRemoved(module)

        if (LayoutConfig.LayoutEngine.STAGGER_RV == layoutConfig.layoutEngine || layoutConfig.isStyled) {
            recyclerView.removeAdapters(module.getAdapters())
        }
    }

    /**
     * 数据加载完毕
     */
    fun loadData(dataSource: LegoDataSource, isRefresh: Boolean = true) {
        // 允许加载更多
        loadMoreListener.setAutoLoadEnabled(true)

        // Re-enabling auto load lets scrolling trigger the next load-more after a load finishes.
        exposeScrollListener?.onDataSourceLoaded(dataSource)
    }

    private fun setupExposeListener() {
        // The null check keeps the listener from being registered twice.
        if (isExposeEnabled() && exposeScrollListener == null) {
            exposeScrollListener = ExposeScrollListener(recyclerView, this)
            recyclerView.addOnScrollListener(exposeScrollListener!!)
        }
    }

    /**
     * 是否注册有效的曝光滑动回调
     */
    private fun isExposeEnabled(): Boolean {
        // A missing initializer, a missing parameter or a non-Boolean value all count as enabled;
        // only an explicit false disables it.
        return (getInitializer()?.getParam("boolean_lego_expose") as? Boolean) != false
    }

    private fun isRemoveListenerEnabled(): Boolean {
        return (getInitializer()?.getParam("boolean_lego_remove_listener") as? Boolean) != false
    }

    override fun onPageResume() {
        super.onPageResume()
        exposeScrollListener?.onPageResume()
    }

    override fun onPagePause() {
        super.onPagePause()
        exposeScrollListener?.onPagePause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same rule: the listeners are cleared unless the parameter is explicitly false.
        // clearOnScrollListeners also drops the exposure listener.
        if (isRemoveListenerEnabled()) {
            loadMoreListener.detachLayoutListener()
            recyclerView.clearOnScrollListeners()
        }
    }

}
