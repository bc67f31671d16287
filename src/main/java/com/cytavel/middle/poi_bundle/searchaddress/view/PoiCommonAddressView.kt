/*
 * Shows home, company and starred addresses in one horizontal list fed by PoiCommonAddrPresenter.
 * onRefreshData stores tracking params and asks the presenter to load; the presenter answers
 * through onDataRefresh, which replaces the adapter data. A tap logs a click with the stored
 * params, then passes a set address to the host Callback or an unset one to the presenter. Hosts
 * call destroy to release the presenter.
 */
package com.cytavel.middle.poi_bundle.searchaddress.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.advertbundle.Advert
import com.cytavel.majia.R
import com.cytavel.middle.poi_bundle.searchaddress.model.CommonAddressType
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.middle.poi_bundle.searchaddress.presenter.PoiCommonAddrPresenter
import com.cytavel.middle.poi_bundle.searchaddress.util.CommonAddressImageProvider
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleExposeUbtValues
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleUbt
import com.cytavel.middle.poi_bundle.ubt.PoiPageClickUbtLogValues
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.login.LoginActivity

class PoiCommonAddressView : FrameLayout, PoiCommonAddrPresenter.View { // 常用地址页View
    /**
     * Created on first use, so the presenter exists only once loading, a click or destroy touches
     * it.
     */
    private val mPresenter by lazy { PoiCommonAddrPresenter(context, this) }
    private var mAdapter: BaseQuickAdapter<PoiCommonAddressInfo, BaseViewHolder>? = null
    private var mCallback: Callback? = null
    /**
     * Tracking params shared by the expose and click logs; replaced wholesale on each refresh.
     */
    private var ubtParams: HashMap<String, String> = hashMapOf()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.poi_view_common_address, this)
        findViewById<RecyclerView>(R.id.rvCommonAddress)?.let {
            val manager = LinearLayoutManager(context).apply {
                this.orientation = LinearLayoutManager.HORIZONTAL
            }
            it.layoutManager = manager
        }
        findViewById<RecyclerView>(R.id.rvCommonAddress)?.addItemDecoration(CommonAddressItemDecoration(context))
        mAdapter = object : BaseQuickAdapter<PoiCommonAddressInfo, BaseViewHolder>(R.layout.poi_main_common_address) {
            override fun convert(helper: BaseViewHolder?, item: PoiCommonAddressInfo) {
                helper?.let {
                    // Set addresses get the full icon and one text color; unset ones get the gray
                    // icon and the other.
                    it.setImageResource(R.id.iv_common_icon, CommonAddressImageProvider.getIconResource(item.type, item.set))
                    // A null short address shows as empty text.
                    val address = item.shortAddr ?: ""
                    it.setText(R.id.tvCommonAddress, address)
                    it.setTextColor(R.id.tvCommonAddress, ContextCompat.getColor(context, if (item.set) R.color.poi_color_FF242729 else R.color.poi_color_FF879099))
                }

            }
        }
        mAdapter?.setOnItemClickListener { _, _, i ->
            if (!Advert.isEnabled()) {
                LoginActivity.start(context)
                return@setOnItemClickListener
            }
            val adapter = mAdapter ?: return@setOnItemClickListener
            val item = adapter.getItem(i) ?: return@setOnItemClickListener
            val selectSource = when (item.type) {
                CommonAddressType.Home -> "1"
                CommonAddressType.Company -> "2"
                CommonAddressType.Star -> "3"
            }
            val paramsMap = hashMapOf<String, String>()
            // select_sequence is 1-based, so position 0 logs "1"; POI fields log empty for an
            // unset address.
            PoiMiddleUbt.trackClick(
                PoiPageClickUbtLogValues.CLICK_SELECT_ADDRESS, ubtParams, paramsMap,
                "select_source" to selectSource,
                "select_sequence" to (i + 1).toString(),
                "POI_name" to (if (item.set) item.shortAddr else null).orEmpty(),
                "POI_id" to (if (item.set) item.id else null).orEmpty(),
                "POI_lon" to (if (item.set) item.lon else null).orEmpty(),
                "POI_lat" to (if (item.set) item.lat else null).orEmpty(),
            )
            // A set address is returned to the host; an unset one is passed to the presenter
            // instead.
            if (item.set) {
                mCallback?.onCallback(item, i)
            } else {
                mPresenter.onAddressClick(item)
            }
        }
        findViewById<RecyclerView>(R.id.rvCommonAddress)?.adapter = mAdapter
    }

    fun destroy() {
        mPresenter.onDestroy()
    }

    /**
     * Logs an exposure each time the view attaches, using whatever params the last refresh stored,
     * empty before any refresh.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PoiMiddleUbt.trackExpose(PoiMiddleExposeUbtValues.PAGE_PAX_COMMON_ADDRESS,
            ubtParams, hashMapOf())
    }

    override fun onDataRefresh(list: List<PoiCommonAddressInfo>) {
        mAdapter?.setNewData(list)
    }

    /**
     * Copies the caller's map so later changes to it don't leak in, clearing first so keys from an
     * earlier refresh are dropped; params are stored before loading so clicks on the new data log
     * them.
     */
    fun onRefreshData(ubtParams: Map<String, String>, sceneType: Int) {
        this.ubtParams.clear()
        this.ubtParams.putAll(ubtParams)
        mPresenter.loadData(sceneType)
    }

    fun setCallBack(callback: Callback) {
        mCallback = callback
    }

    /**
     * Null or empty messages show nothing; a toast failure is caught and only printed.
     */
    override fun showError(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        try {
            HMUIToast.toast(context, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface Callback {
        fun onCallback(info: PoiCommonAddressInfo, index: Int)
    }
}
