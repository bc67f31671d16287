/*
 * Maps business-type keys to IUrl sources through one shared instance. The BIKE and
 * HICTHREGISTERGW defaults are added lazily, the first time getUrl finds the map empty.
 */
package com.cytavel.ocr.repo.network

import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.ocr.repo.network.url.BikeUrl
import com.cytavel.ocr.repo.network.url.IUrl
import com.cytavel.ocr.repo.network.url.RegistergwUrl

class UrlManager {

    private val urls = HashMap<String ,IUrl>()

    private fun initUrl() {
        urls[BizTypeEnum.BIKE.bizType] = BikeUrl()
        urls[BizTypeEnum.HICTHREGISTERGW.bizType] = RegistergwUrl()
    }

    fun registerUrl(bizType: BizTypeEnum, url: IUrl) {
        // The first registration for a key wins, and any later one for the same key is ignored.
        if (!urls.containsKey(bizType.bizType)) {
            urls[bizType.bizType] = url
        }
    }

    fun getUrl(bizType: BizTypeEnum): String? {
        // If registerUrl ran first, the map is not empty, so the defaults are never added.
        if (urls.size == 0) {
            initUrl()
        }
        return urls[bizType.bizType]?.url()
            ?: throw RuntimeException("没找到匹配的url，调用 registerUrl 进行添加")
    }

    companion object {
        private val instance = UrlManager()

        /**
         * Each call returns the same shared UrlManager.
         */
        fun getInstance() = instance
    }
}
