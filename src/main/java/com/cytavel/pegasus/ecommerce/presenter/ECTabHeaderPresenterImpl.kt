/*
 * Drives the header of an e-commerce tab page: it picks the tab order from an A/B experiment
 * variant and loads a super brand activity list for a scene key, reporting the outcome to the
 * view. The variant is cached in the companion object, so it is shared by every presenter instance
 * and fetched at most once per process. Construction builds the network service. Call setSenseKey
 * before loadSuperBrandAct, because the request reads the key when its coroutine runs. Call detach
 * to cancel the request still in flight.
 */
package com.cytavel.pegasus.ecommerce.presenter

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.ads.HBMobileAds
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.pegasus.ecommerce.api.net.ECommerceNetClient
import com.cytavel.pegasus.ecommerce.common.logDebug
import com.cytavel.pegasus.ecommerce.model.ECommerceHomeListService
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo
import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean
import com.cytavel.pegasus.ecommerce.model.request.ECSuperBrandActRequest
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ECTabHeaderPresenterImpl(private val context: Context, private val view: IECTabHeaderPresenter.IView) :
    IECTabHeaderPresenter {
    /**
     * Created in init from the marketing Retrofit client. It is used only by fetchSuperBrandAct.
     */
    private val superBrandActService: ECommerceHomeListService
    private val coroutineSupport = CoroutineSupport()
    private var localCityInfo: LocalCityInfo? = null
    /**
     * Sent as the request scene. It stays null until setSenseKey is called, so an earlier load
     * sends a null scene.
     */
    private var senseKey: String? = null
    /**
     * Each load overwrites this, so detach can cancel only the most recently launched request.
     */
    private var superBrandActJob: Job? = null

    companion object {
        /**
         * 对照组
         */
        private const val VARIANT_DEFAULT = 0

        /**
         * 实验组：影响臻选好物与品牌特卖的排序
         */
        private const val VARIANT_ALTERNATE = 1

        /**
         * 缓存的ab实验分组，-1表示尚未获取
         */
        private var abVariant = -1

        /**
         * Only the first call queries the experiment SDK. Later calls return the cached value
         * whatever context they pass.
         */
        private fun runAb(context: Context): Int {
            if (abVariant != -1) {
                return abVariant
            }
            val selectType = CytaVelAbTest.getInstance().getExperiment(
                context,
                "202212281631378590",
                "202212281631382674"
            )
            // Only the one matching version ID selects the alternate order. Any other version
            // falls back to the default order.
            abVariant = when (selectType.versionID) {
                "202212281631383257" -> {
                    VARIANT_ALTERNATE
                }
                else ->
                    VARIANT_DEFAULT
            }
            return abVariant
        }

        /**
         * 获取 tab列表实体
         */
        fun getTabList(context: Context): List<ECTabBean> {
            // For example, variant 1 yields tabs [1, 0], and variant 0 yields [0, 1]. A new list
            // is built on every call.
            return when (runAb(context)) {
                VARIANT_ALTERNATE -> {
                    arrayListOf(
                        ECTabBean().apply {
                            tabId = 1
                            tabName = "臻选好物"
                        },
                        ECTabBean().apply {
                            tabId = 0
                            tabName = "品牌特卖"
                        }
                    )
                }
                else -> {
                    arrayListOf(
                        ECTabBean().apply {
                            tabId = 0
                            tabName = "品牌特卖"
                        },
                        ECTabBean().apply {
                            tabId = 1
                            tabName = "臻选好物"
                        }
                    )
                }
            }
        }

    }

    init {

        val retrofit = ECommerceNetClient.getMarketingRetrofit()

        superBrandActService = retrofit.create(ECommerceHomeListService::class.java)

    }

    override fun loadLocalCityInfo() {
        val localCityInfoService = HelloRouter.getService(
            ILocalCityInfoService::class.java
        )
        // Stays null when the router returns no service, because of the safe call.
        localCityInfo = localCityInfoService?.getLocalCityInfo(context)
    }

    override fun setSenseKey(senseKey: String) {
        this.senseKey = senseKey
    }

    override fun detach() {
        // The job reference is not cleared, and a later loadSuperBrandAct can still launch a new
        // request.
        superBrandActJob?.cancel()
    }

    override fun loadSuperBrandAct() {
        fetchSuperBrandAct()
    }


    private fun fetchSuperBrandAct() {
        superBrandActJob = coroutineSupport.launch {
            val dto = ECSuperBrandActRequest()
            dto.app = HBMobileAds.getAppInfo()
            dto.device = HBMobileAds.getDeviceInfo()
            dto.scene = senseKey
            logDebug("hellomall.superBrandAct.list >> ${dto.scene} refresh")
            val call = superBrandActService.fetchSuperBrandAct(dto)
            // Suspends the coroutine until the call completes.
            val result = call.await()
            // A failed result, null data, or an empty or null superActList all go to
            // onSuperBrandActLoadFailed. Only a non-empty list reaches onSuperBrandActLoadSuccess.
            if (result.isSuccess && result.data != null) {
                val superActInfo = result.data as ECSuperBrandActInfo
                if (superActInfo.superActList.isNullOrEmpty()) {
                    view.onSuperBrandActLoadFailed()
                } else {
                    view.onSuperBrandActLoadSuccess(result.data as ECSuperBrandActInfo)
                }
            } else {
                view.onSuperBrandActLoadFailed()
            }

        }
    }
}
