/*
 * Acts as a function callback that receives app ids and splits them into two maps with empty
 * values, one passed to preloadH5App and one to preloadTinyApp.
 */
package com.cytavel.bifrost.manager

/**
 * description: AI列表回调，按appId长度区分小程序与h5应用并分别预热。
 */
internal class PreloadByAIListCallback(private val preloadAppIds:Set<String>?) : (List<String>?) -> Unit {
    override fun invoke(appIds1: List<String>?) {
        // Only a null list falls back to preloadAppIds, then to an empty list; an empty list is
        // used as given.
        val appIds = appIds1 ?: preloadAppIds?.toList() ?: arrayListOf()
        val h5Appids = mutableMapOf<String, String>()
        val tinyAppIds = mutableMapOf<String, String>()

        appIds.forEach {
            // For example, a nine-character id goes to the tiny-app map, while an eight-character
            // id goes to the H5 map.
            if (it.length > 8) {
                //小程序
                tinyAppIds[it] = ""
            } else {
                //h5应用
                h5Appids[it] = ""
            }
        }
        //预热
        BifrostPreloadManager.preloadH5App(h5Appids)
        BifrostPreloadManager.preloadTinyApp(tinyAppIds)
    }
}
