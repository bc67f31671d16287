/*
 * Exposes, under the service name mobileAds, handlers that report ad clicks and impressions and
 * drive an interstitial dialog's lifecycle, answering each caller through the base class's
 * onSuccess or onFail. The report handlers parse a creative JSON string into HBAdCreativeBean and
 * pass it to HBReporterManager. fetchAd and loadInterstitial get ad sources from
 * HBAdsDataRepository, and loadInterstitial then stamps each creative's tracker and builds a
 * dialog through HBAdsDialogHelper. The show, close and dispose handlers address that dialog by
 * adUnitId through the same helper.
 */
package com.cytavel.sparrow.ads

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.sparrow.ads.base.HBAdsBaseSparrowService
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity

/**
 * 对 HBAdDialog 的生命周期进行管理，并暴露给用户接口
 *
 * @function 点击、曝光上报；弹窗加载、展示、关闭、销毁
 */
@SparrowService("mobileAds")
class HBMobileAdsServices : HBAdsBaseSparrowService() {
    /**
     *
     * 点击自动化上报
     * @param item creative 类型为 [HBAdCreativeBean]
     */
    @SparrowMethod("clickReport")
    fun clickReport(item: ServiceEntity) {
        val creativeJson = item.params["creative"] as String?
        if (creativeJson.isNullOrEmpty()) {
            onFail(item, 1, "缺少creative")
            return
        } else {
            // isClick is copied from isUploadForClick before the bean goes to reportClicked. If
            // fromJson returns null, nothing is reported, but the caller is still answered with
            // success.
            JsonUtils.fromJson(creativeJson, HBAdCreativeBean::class.java)?.apply {
                isClick = this.isUploadForClick
            }?.let {
                HBReporterManager.reportClicked(item.activity, it)
            }
        }
        onSuccess(item)
    }

    /**
     * 参数体包含： [HBAdCreativeBean]
     * @param item  必传参数：creative
     */
    @SparrowMethod("exposeReport")
    fun exposeReport(item: ServiceEntity) {
        val creativeJson = item.params["creative"] as String?
        if (creativeJson.isNullOrEmpty()) {
            onFail(item, 1, "缺少creative")
            return
        } else {
            // isExposure mirrors isUploadForExpose, and the impression is reported only when
            // isUploadForExpose is false, with isUploadImmediately passed along to the reporter.
            // The caller gets success either way.
            JsonUtils.fromJson(creativeJson, HBAdCreativeBean::class.java)?.apply {
                isExposure = this.isUploadForExpose
            }?.let {
                if (!it.isUploadForExpose) {
                    HBReporterManager.reportImpression(
                        item.activity, it.isUploadImmediately, it
                    )
                }
            }
        }
        // 需要处理曝光上报失败的情况
        onSuccess(item)
    }

    /**
     * 获取一次广告请求对象
     *
     * @param item  必传参数：adUnitId、extra
     */
    @SparrowMethod("fetchAd")
    fun fetchAd(item: ServiceEntity) {
        val adUnitId = item.params["adUnitId"] as String?
        val extra = item.params["extra"]
        // No param is checked here: a null adUnitId and an extra of any type go to the repository
        // as they are, and its callbacks answer with the sources or with its code and message.
        HBAdsDataRepository.loadRequest(adUnitId, extra, { sources ->
            onSuccess(item, sources)
        }, { code, message ->
            onFail(item, code, message)
        })
    }

    /**
     * 打开原生弹窗
     *
     * @param item  必传参数：adUnitId、extra
     */
    @SparrowMethod("loadInterstitial")
    fun loadInterstitial(item: ServiceEntity) {
        val adUnitId = item.params["adUnitId"] as String?
        if (HBAdsDialogHelper.containDialogForKey(adUnitId)) {
            onSuccess(item, true)
            return
        }

        val extra = item.params["extra"]
        // 从广告引擎获取广告源
        HBAdsDataRepository.loadRequest(adUnitId, extra, { sources ->
            // 为 tracker 内的字段进行填充
            if (sources != null && sources.creative != null) {
                (sources.creative as List<HBAdCreativeBean>).forEachIndexed { index, creativeBean ->
                    creativeBean.fillTracker(sources.ext, index)?.let { filled ->
                        filled.tracker?.apply {
                            impId = filled.adUnitId
                            adSourcesTraceId = sources.traceId
                            adSourcesTimestamp = sources.timestamp
                            adSourcesEventTime = System.currentTimeMillis().toString()
                        }
                    }
                }
            }

            // 通过广告源创建并打开弹窗，载入成功后就视作插屏展示成功
            HBAdsDialogHelper.createDialog(sources, item.activity, {
                onSuccess(item, true)
            }, { code, message ->
                // 插屏加载失败
                onFail(item, code, message)
            })
        }, { code, message ->
            // 广告请求失败
            onFail(item, code, message)
        })
    }

    /**
     * 展示原生弹窗
     *
     * @param item  必传参数：adUnitId
     */
    @SparrowMethod("showInterstitial")
    fun showInterstitial(item: ServiceEntity) {
        // When the activity is finishing, the handler returns without calling onSuccess or onFail.
        if (item.activity.isFinishing) return
        HBAdsDialogHelper.showDialog(item.params["adUnitId"] as String?, {
            onSuccess(item, true)
        }, { code, message ->
            onFail(item, code, message)
        })
    }

    /**
     * 关闭原生弹窗
     *
     * @param item  必传参数：adUnitId
     */
    @SparrowMethod("closeInterstitial")
    fun closeInterstitial(item: ServiceEntity) {
        // Hiding is a separate step from disposing, and each is delegated to HBAdsDialogHelper by
        // adUnitId with its own success and failure callbacks.
        HBAdsDialogHelper.hideDialog(item.params["adUnitId"] as String?, {
            onSuccess(item, true)
        }, { code, message ->
            // 插屏关闭失败
            onFail(item, code, message)
        })
    }

    /**
     * 销毁原生弹窗
     *
     * @param item 必传参数：adUnitId
     */
    @SparrowMethod("disposeInterstitial")
    fun disposeInterstitial(item: ServiceEntity) {
        // adUnitId is not checked for null here, so disposeDialog's callbacks decide the answer.
        val adUnitId = item.params["adUnitId"] as String?
        HBAdsDialogHelper.disposeDialog(adUnitId,
            {
                onSuccess(item, true)
            }, { code, message ->
                // 插屏销毁失败
                onFail(item, code, message)
            })
    }

}
