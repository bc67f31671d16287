/*
 * Declares the identity, data and event wiring every module carries, plus the hooks a page calls
 * as data loads and refreshes.
 */
package com.cytavel.library.lego.protocol

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.library.lego.core.ModuleExtraAttribute
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.support.ExtensionManager

/**
 * A module of a lego page: created from a ModuleEntity, fed its moduleData, told of the page's life.
 */
interface IModule : ICardLifeCycle {
    var id: Int
    var key: String
    var pageKey: String
    var dslUrl: String
    var uiVersion: String
    var extraAttribute: ModuleExtraAttribute
    var eventData: MutableLiveData<ActionEvent>?
    var eventObserver: Observer<ActionEvent>?
    var performance: IModulePerformance?
    var trackParam: Any?
    var needCache: Boolean
    /**
     * Supplies the module's views through ExtensionManager, which reuses preloaded layouts when it
     * can and records each one asked for.
     */
    var extension: ExtensionManager?

    fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource)
    fun setArguments(bundle: Bundle?)
    fun refresh()
    /**
     * CardDataCallback calls this when a single-card request fails or its entity is missing.
     */
    fun loadEnd()
    fun refreshComplete()
    fun afterDataRefresh()
    fun resetRefresh()
}
