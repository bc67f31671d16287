package com.cytavel.magiccube.v2.configs

import android.content.Context
import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.v2.preload.WKRequest
import java.util.concurrent.ConcurrentHashMap

interface IUserManager {
    fun userToken(): String?
}

interface ILocationManager {
    fun getCityCode(): String?
    fun getAdCode(): String?
}

/**
 * Opens a link no card listener handled.
 */
interface IGlobalClickHandler {
    fun onClick(context: Context, url: String)
}

/**
 * A style parsed ahead of the load, and the data it was prepared for.
 */
class MetaData(val styleModel: StyleModel, val data: Map<*, *>?)

/**
 * How the app starts the card engine.
 */
class MagicStarer private constructor(
    val context: Context,
    val userManager: IUserManager?,
    val locationManager: ILocationManager?,
    val globalClickHandler: IGlobalClickHandler?
) {
    class Builder {
        private var userManager: IUserManager? = null
        private var locationManager: ILocationManager? = null
        private var globalClickHandler: IGlobalClickHandler? = null

        fun setUserManager(manager: IUserManager?) = apply { userManager = manager }
        fun setLocationManager(manager: ILocationManager?) = apply { locationManager = manager }
        fun setGlobalClickHandler(handler: IGlobalClickHandler?) = apply { globalClickHandler = handler }
        fun build(context: Context) = MagicStarer(context, userManager, locationManager, globalClickHandler)
    }
}

class MagicCube private constructor() {

    private var starer: MagicStarer? = null

    fun getUserManager(): IUserManager? = starer?.userManager

    fun getLocationManager(): ILocationManager? = starer?.locationManager

    fun getGlobalClickHandler(): IGlobalClickHandler? = starer?.globalClickHandler

    companion object {
        private val instance = MagicCube()
        private val metaDataMap = ConcurrentHashMap<String, MetaData>()

        fun getInstance(): MagicCube = instance

        fun start(starer: MagicStarer) {
            instance.starer = starer
            StyleManager.init(starer.context)
        }

        /**
         * Downloads and parses each style now, so a later load of the url renders at once.
         */
        fun preloadMetaDataToMemory(requests: List<WKRequest>) {
            requests.forEach { request ->
                StyleManager.loadStyle(request.url, object : StyleManager.LoadStyleListener() {
                    override fun loadCompleted(styleId: String, styleModel: StyleModel) {
                        metaDataMap[styleId] = MetaData(styleModel, request.data)
                    }

                    override fun loadFailure(styleId: String, errorCode: Int) {
                        metaDataMap.remove(styleId)
                    }
                })
            }
        }

        /**
         * The preloaded style of the url (its query is ignored) for this data; null when none.
         */
        fun findMetaDataFromMemory(url: String?, data: Map<*, *>?): MetaData? {
            url ?: return null
            val meta = metaDataMap[url.substringBefore("?")] ?: return null
            return MetaData(meta.styleModel, data)
        }
    }
}
