/*
 * Loads a transit-code banner for the bus type given in the bundle and exposes it as an operation
 * position. loadPosInfo checks the bundle and fetches the beans in a coroutine. showBannerView
 * then builds or reuses a picture view, tracks exposure and clicks, and reports through the
 * LoadCallBack. update simply reruns loadPosInfo, and the coroutine support is destroyed when the
 * host lifecycle reaches ON_DESTROY.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.transitcode

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.cytavel.advertbundle.operationpos.LoadCallBack
import com.cytavel.advertbundle.operationpos.basepos.OperationPos
import com.cytavel.advertbundle.operationpos.basepos.UpdateBehavior
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.entity.TransitCodeBean
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.view.AdvertImageView
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R

import kotlinx.coroutines.launch

class TransitCodeOperationPos(var context: Context) : OperationPos(), LifecycleObserver, UpdateBehavior {

    companion object {
        const val busTypeKey = "busType"
    }

    private var coroutineSupport: CoroutineSupport = CoroutineSupport()

    init {
        (context as LifecycleOwner).lifecycle.addObserver(this)
        updateBehavior = this
    }

    private fun buildTrackParams(activityId: String?, activityName: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Missing values become empty strings, so the tracking map never holds null.
        params["card_type"] = bundle?.getString(busTypeKey) ?: ""
        params["activity_name"] = activityName ?: ""
        params["activity_id"] = activityId ?: ""
        return params
    }

    private fun showBannerView(beanList: ArrayList<TransitCodeBean>?, callBack: LoadCallBack?) {
        if (beanList.isNullOrEmpty()) {
            // An empty or null result drops any view built by an earlier load before failure is
            // reported with code -1.
            view = null
            callBack?.onLoadFailed(-1, "接口返回数据为空！")
            return
        }
        // Only the first bean is displayed, and any others are ignored.
        val bean = beanList[0]

        // The image view is created once, with 3.25 passed as its ratio, and later updates reuse
        // it.
        if (view == null) {
            view = AdvertImageView(context).apply {
                setRatio(3.25f)
            }
        }

        val param = buildTrackParams(bean.guid, bean.title)
        bean.posPicUrl?.let {
            val strategy = ImageStrategy.Builder()
                // 圆角
                .cornerRadius(12)
                // 占位图
                .placeholder(R.drawable.ad_bike_bottom_banner_main_default)
                // 错误图
                .error(R.drawable.ad_bike_bottom_banner_main_default)
                .scaleType(Config.SCALE.CENTER_CROP)
                .build()
            val advertRequestStrategy = ImageRequestStrategy.Builder2(it, strategy).build()

            // Exposure is tracked only when the bean has a picture URL and a request strategy
            // could be built.
            advertRequestStrategy?.let { requestStrategy ->
                ImageLoaderManager.loadImage(requestStrategy, view as AdvertImageView)
                AdUbtUtils.trackExpose("platformbus", "platformbus_transitcode_scanpage", posId, posId, param)
            }
        }

        // The click listener is set on every successful load, using the tracking params of the
        // latest bean.
        view?.setOnClickListener {
            AdUbtUtils.trackClick("platformbus", "platformbus_transitcode_scanpage", posId, posId, param)
        }
        // Success is reported even when posPicUrl is null and no image was loaded.
        callBack?.onLoadSuccess(this)
    }

    override fun update(callBack: LoadCallBack?) {
        this.loadPosInfo(callBack)
    }

    override fun loadPosInfo(callback: LoadCallBack?) {
        // Each of these checks throws instead of calling back, so a bad bundle fails the caller at
        // once, before any fetch starts.
        if (bundle == null || bundle?.size() == 0) {
            throw RuntimeException("bundle is not empty!")
        }
        if (bundle?.containsKey(busTypeKey) == false) {
            throw RuntimeException("'busType' field not found in bundle!")
        }
        val busType = bundle?.getString(busTypeKey)
        if (busType.isNullOrEmpty()) {
            throw RuntimeException("busType is not empty!")
        }
        HiLogger.log(tag)

        coroutineSupport.launch {
            // busType is already known to be non-empty here because of the checks above.
            val beanList = TransitCodeRepository.fetchTransitCode(busType)
            showBannerView(beanList, callback)
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        // This is reached through the observer registered in init when the host is destroyed.
        coroutineSupport.destroy()
    }
}
