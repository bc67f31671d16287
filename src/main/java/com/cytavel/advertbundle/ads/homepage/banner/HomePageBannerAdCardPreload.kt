/*
 * Prepares an image to fetch ahead of time during home page preload, taken from the cached banner
 * ad data, and holds that data for the banner to take later. asyncPreloadHomeEntity stores the
 * cached bean before it checks the template and image, so cacheData can be set even when it
 * returns null. useData hands the bean out once, under the same lock that bindPreloadData writes
 * with.
 */
package com.cytavel.advertbundle.ads.homepage.banner

import android.content.Context
import android.util.Log
import com.cytavel.ads.dataservice.AdsRepository
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.dp2px
import com.cytavel.ads.utils.delegate.Preference
import com.cytavel.homepage.preload.model.HomePreloadEntity
import com.cytavel.homepage.preload.model.HomePreloadImage
import com.cytavel.homepage.preload.protocal.IHomePreload
import com.cytavel.publicbundle.utils.ScreenUtils

class HomePageBannerAdCardPreload : IHomePreload {

    private var cacheData: HBAdSourcesBean? = null

    /**
     * 绑定预加载数据
     */
    private fun bindPreloadData(preloadData: HBAdSourcesBean) {
        synchronized(this) {
            this.cacheData = preloadData
        }
    }

    override fun asyncPreloadHomeEntity(context: Context): HomePreloadEntity? {
        //初始化preference
        Preference.init(context.applicationContext)
        //查询是否有可用的广告缓存数据，如果没有，直接返回
        Log.d("HomePageBannerCard", "asyncPreloadHomeEntity: >>  ${AdsRepository.hasCache("11f4fe7bbbaa467ca6e4af1e8e82124f")}")
        // This unit id matches the one HomePageBannerAdapterV3 loads, so the preload reads that
        // banner's cache; with no cache it returns null.
        val preloadAdsSource =
            AdsRepository.syncLoadCacheData("11f4fe7bbbaa467ca6e4af1e8e82124f") ?: return null
        //没有创意数据，直接返回
        if (preloadAdsSource.creative.isNullOrEmpty()) {
            return null
        }
        // 绑定预加载数据
        bindPreloadData(preloadAdsSource)
        //预加载入参对象，图片url、视区大小
        val preloadEntity = HomePreloadEntity()

        // Only the first creative decides what is preloaded.
        val hbCreative = preloadAdsSource.creative?.get(0) ?: return null
        if (hbCreative.templateId == "temp_img") {
            // 取图片素材
            val image = hbCreative.modeSegment?.image ?: return null
            if (image.url.isNullOrBlank()) return null

            //计算图片的展示尺寸
            val screenWidth = (ScreenUtils.getScreenWidth(context) - 24.dp2px).toInt()
            // Height is width times the factor, truncated: a 1000 px width gives 224 px.
            val realHeight = (screenWidth * 0.22408964F).toInt()
            //被预加载的图片
            Log.d("HomePageBannerCard", "asyncPreloadHomeEntity: [$screenWidth, $realHeight] ${hbCreative.modeSegment?.image?.url}")
            val videoEntity = HomePreloadImage().apply {
                imageUrl = hbCreative.modeSegment?.image?.url
                imageWidth = screenWidth
                imageHeight = realHeight
                centerOutside()
            }
            preloadEntity.apply {
                preloadImages = ArrayList()
                preloadImages.add(videoEntity)
            }
        }else{
            return null
        }
        return preloadEntity
    }

    /**
     * Reads the field without the lock; stays true until useData takes the data.
     */
    fun hasCacheData(): Boolean = cacheData != null


    /**
     * A second call returns null until a later preload binds new data.
     */
    fun useData(): HBAdSourcesBean? {
        val useCacheData = synchronized(this) {
            val data = cacheData
            cacheData = null
            data
        }

        return useCacheData
    }
}
