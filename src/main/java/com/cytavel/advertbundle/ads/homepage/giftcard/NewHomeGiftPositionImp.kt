/*
 * Shows a home-page gift card block that loads gift activity info, lets the user claim it, and
 * then lets them view or use the awarded offers. refresh runs loadAwardInfo on an IO coroutine. On
 * the main thread it stores the response in newGiftInfoBean, and inflateView fills the subtitle,
 * swaps the receive and check layouts, and hands the award list to the horizontal adapter. The
 * three click handlers read newGiftInfoBean when they fire, so they act on the latest successful
 * response. A successful claim calls refresh again, which reloads the info and redraws the block.
 * onCreate must bind the lateinit views before any load finishes, because inflateView writes to
 * them.
 */
package com.cytavel.advertbundle.ads.homepage.giftcard

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.BaseSimpleLazyView
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.ads.homepage.NewHomeGiftService
import com.cytavel.advertbundle.ads.homepage.giftcard.adapter.NewGiftAdapter
import com.cytavel.advertbundle.ads.homepage.giftcard.model.api.CardDistributeGiftBean
import com.cytavel.advertbundle.ads.homepage.giftcard.model.api.NewGiftInfoRequest
import com.cytavel.advertbundle.ads.homepage.giftcard.model.api.NewGiftReceiveRequest
import com.cytavel.advertbundle.ads.homepage.giftcard.model.entity.NewGiftInfoBean
import com.cytavel.advertbundle.ads.homepage.giftcard.model.manager.HomeNewGiftManager
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewHomeGiftPositionImp : BaseSimpleLazyView() {

    companion object{
        private const val NO_NETWORK = 50200006
        // 该用户被限制
        private const val USER_CONTROLLED_BY_RISK = 50200008
        // 该用户已经参与过此活动
        private const val USER_IS_ATTENDED_ACTIVITY = 50201007
        // 该用户不存在该活动
        private const val NO_ACTIVITIES = 50201015
        // 用户信息与活动标签不匹配
        private const val USER_TAG_MISMATCH = 50201020
        private const val NO_SINGLE = 50201021
    }

    /**
     * Holds the last successful response and stays null until the first load with data. A failed
     * load hides the block but keeps this value.
     */
    private var newGiftInfoBean : NewGiftInfoBean? = null
    private lateinit var receiveLayout: RelativeLayout
    private lateinit var btnReceiveView: TextView
    private lateinit var subTitle: TextView
    private lateinit var checkLayout: RelativeLayout
    private lateinit var btnCheckView: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Every request in this class is launched on this scope, and onDestroy destroys it.
     */
    private val coroutine: CoroutineSupport by lazy { CoroutineSupport() }
    private val newGiftAdapter : NewGiftAdapter by lazy { NewGiftAdapter() }
    /**
     * The first onResume only clears this flag, and each later resume reloads. For example, resume
     * one does no refresh and sets the flag false, then resume two calls refresh.
     */
    private var isFirstOpen = true
    override fun onCreate() {
        super.onCreate()
        receiveLayout = mView.findViewById(R.id.receiveLayout)
        subTitle = mView.findViewById(R.id.tv_gift_subTitle)
        btnReceiveView = mView.findViewById(R.id.tv_gift_receive)
        btnReceiveView.setOnClickListener(object : OnLazyClickListener {
            override fun onLazyClick(v: View) {
                // Reads the field once, so the tracked values describe the same info object. Each
                // value falls back to an empty string when the info or its field is null.
                val activityInfo = newGiftInfoBean
                val extraMap = hashMapOf(
                    "couponNum" to (activityInfo?.awardList?.size?.toString() ?: ""),
                    "activityname" to (activityInfo?.activityName ?: ""),
                    "activitycode" to (activityInfo?.activityCode ?: "")
                )
                AdUbtUtils.trackExpose(
                    "platform",
                    "app_home_new",
                    "home_packet2",
                    "home_packet2",
                    extraMap
                )
                onReceive(activityInfo?.componentKey, newGiftInfoBean?.activityCode)
            }

        })
        checkLayout = mView.findViewById(R.id.checkLayout)
        btnCheckView = mView.findViewById(R.id.tv_gift_check)
        btnCheckView.setOnClickListener (object : OnLazyClickListener {
            override fun onLazyClick(v: View) {
                val activityInfo = newGiftInfoBean
                // Without a prize detail URL the click does nothing: no tracking and no
                // navigation.
                val url = activityInfo?.prizeDetailUrl ?: return
                val extraMap = hashMapOf(
                    "couponlist" to (activityInfo.awardList?.map { it.batchCode }?.toString() ?: ""),
                    "activityname" to (activityInfo.activityName ?: ""),
                    "activitycode" to (activityInfo.activityCode ?: "")
                )
                AdUbtUtils.trackExpose(
                    "platform",
                    "app_home_new",
                    "home_packetgot_checkbutton",
                    "home_packetgot_checkbutton",
                    extraMap
                )
                Advert.jumpWeb(v.context, WebStarter.create(v.context).url(url))
            }
        })
        recyclerView = mView.findViewById(R.id.gift_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireAppcompatActivity(),LinearLayoutManager.HORIZONTAL,false)
        recyclerView.adapter = newGiftAdapter
        // Item clicks act only after the prize is received and only for offers not yet used. The
        // position indexes the awardList held in newGiftInfoBean, which inflateView also passes to
        // the adapter.
        newGiftAdapter.setOnItemClickListener { adapter, view, position ->
            val activityInfo = newGiftInfoBean
            activityInfo?.takeIf { it.prizeReceived }?.let {
                it.awardList?.get(position)?.let {
                    if (!it.offerUsed) {
                        val batchCode = it.batchCode ?: ""
                        val activityName = activityInfo.activityName ?: ""
                        val activityCode = activityInfo.activityCode ?: ""
                        val extraMap = hashMapOf(
                            "batchCode" to batchCode,
                            "activityname" to activityName,
                            "activitycode" to activityCode
                        )
                        AdUbtUtils.trackExpose(
                            "platform", "app_home_new",
                            "home_packetgot_usebutton",
                            "home_packetgot_usebutton",
                            extraMap
                        )
                        Advert.jumpWeb(view.context, WebStarter.create(view.context).url(it.offerUrl))
                    }

                }

            }
        }
    }

    override fun onDestroy() {
        coroutine.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        // Checking the flag before clearing it makes the first resume skip the reload.
        if (!isFirstOpen) refresh()
        isFirstOpen = false
        super.onResume()
    }

    override fun onViewCreate(): View {
        val view: View =
            LayoutInflater.from(requireAppcompatActivity()).inflate(R.layout.ad_view_home_page_award, parent, false)
        return view
    }

    override fun refresh() {
        // When adverts are disabled, the block is hidden and no request is made.
        if (!Advert.isEnabled()) {
            visible(false)
        } else {
            loadAwardInfo()
        }

    }
    private fun loadAwardInfo() {
        coroutine.launch(Dispatchers.IO) {
            // The request body wraps the value from HomeNewGiftManager.getCache().
            val bean = NewGiftInfoRequest(HomeNewGiftManager.getCache())
            val call =
                AdvertNetClient.getMarketingService(NewHomeGiftService::class.java).getGiftInfo(bean)
            val result = call.await()
            // The views and the adapter are touched only on the main thread.
            withContext(Dispatchers.Main) {
                if (result.isSuccess()) {
                    // A success with null data leaves the block in its current state: it is
                    // neither shown nor hidden, and the stored info is not replaced.
                    result.getData()?.let {
                        newGiftInfoBean = it
                        inflateView()
                        visible(true)
                    }
                } else {
                    // On failure only the visibility changes, and the stored info and the adapter
                    // items stay as they were.
                    visible(false)
                }
            }
        }
    }

    private fun onReceive(componentKey: String?, activityCode: String?) {
        // The request is skipped, with only a log, if either value is null.
        if (componentKey == null || activityCode == null) {
            HiLogger.e("componentKey or activityCode is not empty！")
            return
        }
        // The receive request carries the activity code and an action name. Its param is the JSON
        // of a CardDistributeGiftBean holding the activity code, current city code, user mobile
        // and component key.
        val bean = NewGiftReceiveRequest(activityCode, "sendPrizePackage")
        val cardDistributeBean = CardDistributeGiftBean()
        cardDistributeBean.activityCode = activityCode
        cardDistributeBean.cityCode = LocationManager.getInstance().getCityCode()
        cardDistributeBean.mobile = DBAccessor.getInstance().getUserAccessor().getMobile()
        cardDistributeBean.componentKey = componentKey
        bean.param = JsonUtils.toJson(cardDistributeBean)
        coroutine.launch (Dispatchers.IO) {
            val call =
                AdvertNetClient.getMarketingService(NewHomeGiftService::class.java).receiveGift(bean)
            val result = call.await()
            withContext(Dispatchers.Main) {
                // A successful claim refetches the info, so if the server now reports
                // prizeReceived, inflateView switches to the check layout. A failed claim changes
                // nothing on screen.
                if (result.isSuccess()) {
                    refresh()
                }
            }
        }
    }
    /**
     * Returns null when no info is loaded, and Unit otherwise.
     */
    private fun inflateView(): Unit? {
        val info = newGiftInfoBean ?: return null
        subTitle.text = info.subTitle
        val activityName = info.activityName ?: ""
        val activityCode = info.activityCode ?: ""
        val extraMap = hashMapOf<String, String>(
            "activityname" to activityName,
            "activitycode" to activityCode
        )
        val eventLabel : String
        // If prizeReceived is true, the check layout shows, the label is "home_packetgot" and the
        // batch-code list is tracked. Otherwise the receive layout shows, the label is
        // "home_packet" and the award count is tracked, which becomes the text "null" when
        // awardList is null.
        if (info.prizeReceived) {
            checkLayout.visible()
            receiveLayout.gone()
            eventLabel = "home_packetgot"
            // toString also runs on a null list and yields "null".
            extraMap["couponlist"] = info.awardList?.map { it.batchCode }.toString()
        } else {
            checkLayout.gone()
            receiveLayout.visible()
            eventLabel = "home_packet"
            extraMap["couponcount"] = "${info.awardList?.size}"
        }

        AdUbtUtils.trackExpose(
            "platform", "app_home_new",
            eventLabel,
            eventLabel,
            extraMap
        )
        setNewGiftInfo(info)
        return Unit
    }
    private fun setNewGiftInfo(result: NewGiftInfoBean){
        // A null awardList leaves the adapter's previous items in place.
        result.awardList?.let {
            newGiftAdapter.updateData(result.prizeReceived,it)
        }
    }
    private fun visible(isVisible: Boolean) {
        // Visibility is controlled through the base class's simpleAdapter flag, not through the
        // view itself.
        simpleAdapter.isShowView = isVisible
    }
}
