/*
 * Manages the sub cards of one parent card in a LegoRecyclerView. Each sub card gets a sequential
 * id and the parent's page key, shared event LiveData, change listener and, for layouts, an
 * extension. A linked map from sub card to item count drives position mapping; syncItemCounts
 * fills it on module updates and recordItemCount on show. Each sub card with a positive count
 * takes one slot in insertion order, and findPosition, getSubCardIdAt and getTotalItemCount all
 * walk the map that way.
 */
package com.cytavel.library.lego.core

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.ActionEvent
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.protocol.ISubCard
import com.cytavel.library.lego.protocol.ISubCardChangeListener
import com.cytavel.library.lego.support.ExtensionManager

class SubCardManager(
    parentView: LegoRecyclerView,
    moduleProvider: IModuleProvider<ISubCard>,
    card: ICard,
    var subCardChangeListener: ISubCardChangeListener? = null
) : ModuleManager<ISubCard>(parentView, moduleProvider) {

    /**
     * Starts at 1 and is read and advanced through moduleLimit, so the first sub card added gets
     * id 1.
     */
    private var nextId: Int = 1

    /**
     * Falls back to a new LiveData when the parent has none; every sub card is given this same
     * instance.
     */
    private val cardEventData: MutableLiveData<ActionEvent> = card.eventData ?: MutableLiveData()

    private val layoutConfig: LayoutConfig? = card.layoutConfig

    private val pageKey: String = card.pageKey

    // 保持插入顺序，位置计算依赖该顺序
    private val subCardItemCounts = linkedMapOf<ISubCard, Int>()

    override var moduleLimit: Int
        get() = nextId
        set(lastId) {
            nextId = lastId
        }

    override fun getEventData(): MutableLiveData<ActionEvent> {
        return cardEventData
    }

    override fun onModulesUpdated() {
        super.onModulesUpdated()
        syncItemCounts()
    }

    override fun onModuleAdded(module: ISubCard) {
        addSubCard(module)
    }

    private fun addSubCard(card: ISubCard) {
        val subCardKey = card.key
        // A duplicate key is ignored, so the card keeps no new id and onCreate is not called
        // again.
        if (moduleMap.containsKey(subCardKey)) {
            return
        }
        val id = moduleLimit
        moduleLimit = id + 1
        card.id = id
        card.pageKey = pageKey
        // Wiring runs before onCreate, so the card already has its id, page, extension, listener
        // and event data when onCreate runs.
        card.onAttachPage(recyclerView)

        attachExtension(card)

        moduleMap[subCardKey] = card

        card.changeListener = subCardChangeListener
        card.eventData = getEventData()

        card.eventObserver?.let { observeEvents(it) }
        card.lifeCircleListener?.let { lifeCircleListeners.add(it) }
        card.onCreate()
        extensionCallBack?.onModuleCreated(card)
    }

    private fun attachExtension(card: ISubCard) {
        // Only ILayout sub cards get an ExtensionManager.
        if (card is ILayout) {
            val extensionManager = ExtensionManager(context, card)
            extensionManager.setPreLoadLayoutService(layoutConfig?.preLoadLayoutService)
            card.extension = extensionManager
        }
    }

    private fun recordItemCount(card: ISubCard) {
        // Nothing is recorded while modules is null or empty.
        if (modules.isNullOrEmpty()) return
        subCardItemCounts[card] = card.itemCount
    }

    private fun findPosition(card: ISubCard): Int? {
        var position = 0
        // Example: counts A=0, B=3, C=2 place B at 0 and C at 1, while A gets null.
        subCardItemCounts.forEach { entry ->
            val subCard = entry.key
            val itemCount = entry.value
            if (itemCount <= 0) {
                return@forEach
            }
            if (card.id == subCard.id) {
                return position
            }
            position += 1
        }
        return null
    }

    private fun syncItemCounts() {
        modules?.forEach {
            subCardItemCounts[it] = it.itemCount
        }
    }

    /**
     * Inverse of findPosition. It returns 90 when the position is past the last counted slot.
     */
    fun getSubCardIdAt(position: Int): Int {
        var current = 0
        subCardItemCounts.forEach { entry ->
            val subCard = entry.key
            val itemCount = entry.value
            if (itemCount <= 0) {
                return@forEach
            }
            if (current == position) {
                return subCard.id
            }
            current += 1
        }
        return 90
    }

    fun onBindSubCard(holder: RecyclerView.ViewHolder, position: Int, subCardId: Int) {
        // The 90 from getSubCardIdAt leads to no binding.
        if (subCardId == 90) return
        val card = getModuleById(subCardId)
        card?.onBindViewHolder(holder, position, subCardId)
    }

    fun showSubCard(subCard: ISubCard, card: ICard) {
        // The count is recorded before show, so the card's slot exists when the parent redraws.
        recordItemCount(subCard)
        card.show()
    }

    fun getTotalItemCount(): Int {
        var count = 0
        // Counts one slot per sub card with a positive item count: A=0, B=3, C=2 gives 2.
        subCardItemCounts.values.forEach { itemCount ->
            if (itemCount > 0) {
                count += 1
            }
        }
        return count
    }

    fun notifyCardChange(subCard: ISubCard, card: ICard) {
        // The parent is notified only when the sub card has a slot.
        findPosition(subCard)?.let {
            card.notifyChange(it)
        }
    }

    fun createViewHolderAt(position: Int): RecyclerView.ViewHolder {
        val card = getModuleById(position)
        // Falls back to a holder around a blank View when no module has that id or it returns
        // null.
        return card?.onCreateViewHolder(position) ?: SimpleViewHolder(View(recyclerView.context))
    }

}
