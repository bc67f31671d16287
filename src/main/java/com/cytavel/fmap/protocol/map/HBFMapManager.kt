/*
 * Registers the IHBFMapSource providers found by ServiceLoader under their viewType, so getMapOpt
 * can look them up by that key.
 */
package com.cytavel.fmap.protocol.map

import java.util.ServiceLoader

object HBFMapManager {

    private val mapViewList = mutableMapOf<String , IHBFMapSource>()

    init {
        val aServiceLoader = ServiceLoader.load(
            IHBFMapSource::class.java,
            HBFMapManager.javaClass.classLoader
        )
        for (item in aServiceLoader) {
            registerMapViewBuild(item)
        }
    }

    private fun registerMapViewBuild(opt: IHBFMapSource) {
        // A duplicate view type does not throw; the first provider the loader yields keeps the
        // key.
        if (!mapViewList.containsKey(opt.viewType())) {
            mapViewList[opt.viewType()] = opt
        }
    }

    fun getMapOpt(viewKey: String): IHBFMapSource? {
        if( mapViewList.containsKey(viewKey) ){
            return mapViewList[viewKey]
        }
        return null
    }
}
