/*
 * Loads the ad sources for one ad unit and publishes them through a single LiveData. A partner
 * bean with creatives is offered first as the request result. The error path falls back to the
 * repository cache or its tactics, and starts a config network request when that yields nothing.
 * Every bean that reaches the LiveData first passes through pretreatmentData, and a cancelled
 * request publishes a bean carrying error code 100.
 */
package com.cytavel.ads.widget

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.viewmodel.BaseViewModel
import com.cytavel.ads.dataservice.AdsRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.logd

import kotlinx.coroutines.launch

open class HBAdViewModel : BaseViewModel() {

    private val liveData = MutableLiveData<HBAdSourcesBean>()

    /**
     * JvmName renames this getter so it does not clash on the JVM with getAdsSourcesBean() below;
     * both return the same LiveData.
     */
    val adsSourcesBean: MutableLiveData<HBAdSourcesBean>
        @JvmName("adsSourcesBeanLiveData") get() = liveData

    fun getAdsSourcesBean(): MutableLiveData<HBAdSourcesBean> {
        return liveData
    }

    fun hasCache(adUnitId: String?): Boolean {
        return AdsRepository.hasCache(adUnitId)
    }

    fun loadAd(
        adUnitId: String?,
        params: Any?,
        tactics: Tactics,
        adExceptionListener: AdExceptionListener?,
        partnerData: HBAdSourcesBean? = null // 合作方数据
    ) {
        // A null or empty ID is rejected with code 7 before any request starts.
        if (adUnitId.isNullOrEmpty()) {
            logd("adUnitId 不能为空!")
            adExceptionListener?.onExceptionListener(
                7,
                "adUnitId 不能为空!"
            )
            return
        }

        // Extra params reach the repository keyed by the ad unit ID, e.g. params P becomes
        // {adUnitId: P}; null params give a null map.
        val paramsMap = params?.let { mapOf(adUnitId to it) }
        // Set inside onRequest and read in onError, so it records whether partner data was
        // supplied but had no creatives.
        var isPartnerFailure = false

        quickLaunch {
            onRequest {
                /* 有合作方数据时优先使用 */
                partnerData?.let { adSourcesBean ->
                    val isSuccess = !adSourcesBean.creative.isNullOrEmpty()
                    isPartnerFailure = !isSuccess
                    if (isSuccess) adSourcesBean else null
                }
            }
            onSuccess { adSourcesBean ->
                /* 预处理数据 */
                viewModelScope.launch {
                    pretreatmentData(
                        adSourcesBean,
                        {
                            liveData.value = it
                        },
                        { errorCode, msg ->
                            adExceptionListener?.onExceptionListener(errorCode, msg)
                        },
                    )
                }
            }
            onError {
                // Precache and preload only read the cache. Other tactics ask the repository, and
                // a null result triggers a network config request whose outcome is not published
                // here.
                val adSourcesBean = if (tactics == Tactics.PRECACHE || tactics == Tactics.PRELOAD) {
                    /* 预缓存/预加载：直接读取缓存 */
                    AdsRepository.getCache(adUnitId)
                } else {
                    /* 按策略读取缓存，没有时请求配置 */
                    AdsRepository.tactics(adUnitId, tactics, isPartnerFailure, paramsMap).also {
                        if (it == null) {
                            AdsRepository.redisConfigNetwork(adUnitId, adExceptionListener, paramsMap)
                        }
                    }
                }
                adSourcesBean?.let {
                    pretreatmentData(it, { bean -> liveData.value = bean }) { errorCode, msg ->
                        adExceptionListener?.onExceptionListener(errorCode, msg)
                    }
                }
            }
            onCancel {
                /* 取消请求 */
                liveData.value = HBAdSourcesBean().also { adSourcesBean ->
                    adSourcesBean.errorCode = 100
                    adSourcesBean.msg = "request canceled"
                }
            }
        }
    }

    /**
     * The default step passes the bean straight to success and never calls error; an override can
     * transform or reject data before it reaches the LiveData.
     */
    open suspend fun pretreatmentData(
        adSourcesBean: HBAdSourcesBean,
        success: (HBAdSourcesBean) -> Unit,
        error: ((errorCode: Int, msg: String) -> Unit)?,
    ) {
        success.invoke(adSourcesBean)
    }
}
