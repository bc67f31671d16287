/*
 * Hosts one car-navigation fragment and relays calls to it. onCreate sets the layout, then builds
 * the fragment from HLCarNaviFragmentFactory and puts it in the container. It also reads the
 * "navi_params" parcelable from the intent and forwards it. Every forwarding method is a no-op
 * while fragment is null.
 */
package com.cytavel.map.navigator.drive

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.maps.AMap
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLNaviParams

open class HLCarNaviBaseActivity : AppCompatActivity() {

    var fragment: HLCarNaviBaseFragment? = null

    var naviParams: HLNaviParams? = null

    /**
     * 初始化fragment
     */
    private fun loadFragment() {
        // This is null when the intent has no such extra, and the later let block then skips
        // updateNaviParams.
        naviParams = intent.getParcelableExtra<HLNaviParams?>("navi_params")
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val carNaviFragment = HLCarNaviFragmentFactory.create()
        transaction.replace(R.id.hl_car_navi_fragment_container, carNaviFragment)
        // This may commit even after instance state was saved, at the cost of the change not being
        // restored.
        transaction.commitAllowingStateLoss()
        // The commit is only scheduled, so the fragment may not be attached yet when
        // applyNaviParams reaches it below.
        fragment = carNaviFragment

        naviParams?.let {
            updateNaviParams(it)
        }
    }

    /**
     * 透传Int到fragment
     */
    open fun forwardInteger(integer: Int?) {
        fragment?.receiveInteger(integer)
    }

    /**
     * 透传String到fragment
     */
    open fun forwardInfo(info: String) {
        fragment?.receiveInfo(info)
    }

    /**
     * 设置更新导航参数
     */
    open fun updateNaviParams(params: HLNaviParams) {
        // The params are stored before forwarding, so they are kept even when no fragment exists
        // yet.
        naviParams = params
        fragment?.applyNaviParams(params)
    }

    /**
     * 刷新fragment
     */
    open fun refreshFragment() {
        fragment?.refresh()
    }

    /**
     * 获取地图
     */
    open fun getMap(): AMap? = fragment?.getMap()

    /**
     * 子类扩展点
     */
    open fun onNaviInit() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so that the container id used by loadFragment exists.
        setContentView(R.layout.layout_hl_car_navi_activity)
        loadFragment()
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }
}
