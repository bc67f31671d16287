/*
 * Loads every HBIInfoWindowView implementation registered through ServiceLoader when the object is
 * first used, and indexes each by getResId. getInfoWindowView returns the matching
 * implementation's view directly. getMarkView passes the listener to that implementation, or
 * answers it with null itself.
 */
package com.cytavel.fmap.protocol

import android.content.Context
import android.text.TextUtils
import android.view.View
import java.util.ServiceLoader

object HBMarkerInfoWindowViewFactory {

    private val infoWindowViewList = mutableMapOf<String, HBIInfoWindowView>()

    init {
        val aServiceLoader = ServiceLoader.load(
            HBIInfoWindowView::class.java,
            HBIInfoWindowView::class.java.classLoader
        )
        for (item in aServiceLoader) {
            // Implementations with an empty id are skipped and can never be looked up.
            if (!TextUtils.isEmpty(item.getResId())) {
                if (infoWindowViewList.containsKey(item.getResId())) {
                    // A second implementation with the same id throws here, so the object's
                    // initialization fails and the factory cannot be used.
                    throw RuntimeException("[FMap-Extend]:: ResId已经存在，请勿重复注册")
                } else {
                    infoWindowViewList[item.getResId()] = item
                }
            }
        }
    }

    @JvmStatic
    fun getInfoWindowView(
        context: Context,
        resId: String,
        paramsJson: Map<String, Any>?,
        actionCallback: HBFMapActionListener
    ): View? {
        if (TextUtils.isEmpty(resId) || !infoWindowViewList.containsKey(resId)) {
            return null
        }
        return infoWindowViewList[resId]?.getInfoWindowView(context, paramsJson, actionCallback)
    }

    @JvmStatic
    fun getMarkView(
        context: Context,
        resId: String,
        paramsJson: Map<String, Any>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener?
    ) {
        if (TextUtils.isEmpty(resId) || !infoWindowViewList.containsKey(resId)) {
            // An empty or unknown id still answers the listener, with null, so a caller waiting on
            // it gets a reply.
            listener.getViewCallback(null)
            return
        }
        val view = infoWindowViewList[resId]
        if (view == null) {
            listener.getViewCallback(null)
            return
        }
        view.getMarkView(context, paramsJson, listener, actionCallback)
    }
}
