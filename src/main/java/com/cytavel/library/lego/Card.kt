/*
 * Base card that joins a Module to the card protocol. Equality and hash go by id alone. Data
 * requests go to the injected requestCommand, and change events go to the changeListener; nothing
 * is sent while either is null. show only calls refreshComplete, which subclasses extend.
 */
package com.cytavel.library.lego

import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.core.Module
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.protocol.ICardChangeListener
import com.cytavel.library.lego.protocol.IRequestCommand

/**
 *
 * Description: 卡片基类包含数据对象，但是没有布局信息
 */
abstract class Card : @Suppress("EXPERIMENTAL_API_USAGE") Module(), ICard {

    protected var isAttachState: Boolean = false

    protected var layoutTypeValue: LayoutType? = null

    override var requestCommand: IRequestCommand? = null

    override var changeListener: ICardChangeListener? = null

    /**
     * 布局配置信息
     */
    override var layoutConfig: LayoutConfig? = null


    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Card) {
            return false
        }
        // Cards with the same id are equal even if they are different subclasses or hold different
        // data. hashCode also uses only id, so sets and maps treat them as one card.
        return id == other.id
    }

    /**
     * 请求更新
     */
    override fun requestData() {
        // Does nothing until a requestCommand is injected; the command receives this card as the
        // one to fetch for.
        requestCommand?.requestData(this)
    }

    /**
     * 通知数据刷新
     *
     * @param position
     */
    override fun notifyChange(position: Int) {
        // Does nothing until a changeListener is set.
        changeListener?.onCardChanged(this, position)
    }

    override fun show() {
        // Showing means completing the refresh here; LoadMoreCard's refreshComplete override
        // resets paging and notifies its listeners from this call.
        refreshComplete()
    }

    /**
     * 刷新完成
     */
    override fun afterDataRefresh() {
        super.afterDataRefresh()
    }

    override fun afterAddAdapters() {}

    override val layoutType: LayoutType?
        get() = layoutTypeValue

    override fun getAdaptersCount(): Int {
        return getAdapters().size
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
