/*
 * Hosts the address search screen and hands its work to SearchAddrPresenterImpl. The companion
 * launchers store the PoiModuleConfig in an in-memory map under a random UUID and put only that
 * key in the Intent. onCreate takes the config back out, finishes at once if none is found, and
 * otherwise passes it to the presenter. The presenter later calls setResult to return the chosen
 * SearchResultItem, and optionally an AreaInfo, as extras on the launching Intent. Entry and exit
 * use the translate_top and translate_bottom animations.
 */
package com.cytavel.middle.poi_bundle.search.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.cytavel.middle.poi_bundle.search.model.AreaInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrPresenter
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrPresenterImpl
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

import java.io.Serializable
import java.util.HashMap
import java.util.UUID

import kotlin.jvm.JvmStatic

class SearchAddrActivity : Activity(), SearchAddrPresenter.View {

    companion object {

        fun start(context: Context, poiModuleConfig: PoiModuleConfig) {
            val intent = Intent(context, SearchAddrActivity::class.java)
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            context.startActivity(intent)
        }

        @JvmStatic
        fun startCarpool(context: Context, poiModuleConfig: PoiModuleConfig) {
            val intent = Intent(context, SearchAddrActivity::class.java)
            // The carpool launchers set carPool to 1 on the caller's own config object, and that
            // same object is stored, so the caller sees the change after the call.
            poiModuleConfig.poiInitConfig.carPool = 1
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            context.startActivity(intent)
        }

        @JvmStatic
        fun startForResult(activity: Activity, reqCode: Int, poiModuleConfig: PoiModuleConfig) {
            val intent = Intent(activity, SearchAddrActivity::class.java)
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            activity.startActivityForResult(intent, reqCode)
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, reqCode: Int, poiModuleConfig: PoiModuleConfig) {
            val intent = Intent(fragment.context, SearchAddrActivity::class.java)
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            fragment.startActivityForResult(intent, reqCode)
        }

        @JvmStatic
        fun startForResultCarpool(
            activity: Activity,
            reqCode: Int,
            poiModuleConfig: PoiModuleConfig
        ) {
            val intent = Intent(activity, SearchAddrActivity::class.java)
            poiModuleConfig.poiInitConfig.carPool = 1
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            activity.startActivityForResult(intent, reqCode)
        }

        @JvmStatic
        fun startForResultCarpool(
            fragment: Fragment,
            reqCode: Int,
            poiModuleConfig: PoiModuleConfig
        ) {
            val intent = Intent(fragment.context, SearchAddrActivity::class.java)
            poiModuleConfig.poiInitConfig.carPool = 1
            intent.putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
            fragment.startActivityForResult(intent, reqCode)
        }

        // 配置对象按随机 key 暂存，Intent 中只传 key
        private var configMap = HashMap<String, PoiModuleConfig>()

        private fun pushPoiConfig(poiModuleConfig: PoiModuleConfig): String {
            // A fresh UUID on every launch gives two launches with the same config separate
            // entries, so concurrent screens do not share a key.
            val key = UUID.randomUUID().toString()
            configMap[key] = poiModuleConfig
            return key
        }

        fun pullPoiConfig(configKey: String?): PoiModuleConfig? {
            // remove makes each key single use. The first pull returns the config and clears the
            // entry; a second pull with the same key, or a null key, returns null. Entries whose
            // activity never reaches onCreate stay in the map.
            return configMap.remove(configKey)
        }
    }

    /**
     * Created on first access, normally initConfig in onCreate. It receives this activity both as
     * the context and as the View.
     */
    val searchAddrPresenter: SearchAddrPresenterImpl by lazy {
        SearchAddrPresenterImpl(this, this)
    }

    /**
     * The translate_bottom exit animation is applied on every finish, including the early finish
     * in onCreate when no config is found.
     */
    override fun finish() {
        overridePendingTransition(
            0,
            com.cytavel.majia.R.anim.translate_bottom
        )
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the presenter, whatever its request code, after the base
        // class has handled it.
        searchAddrPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            com.cytavel.majia.R.anim.translate_top, 0
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 透明背景
        window.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        setContentView(com.cytavel.majia.R.layout.activity_search_addr)
        // The config is read after the layout is set. A missing key, an already pulled key, or a
        // map emptied because the process was recreated all give null, and the screen then closes
        // before initConfig runs.
        val poiModuleConfig = pullPoiConfig(intent.getStringExtra("searchConfigKey"))
        if (poiModuleConfig == null) {
            finish()
            return
        }
        searchAddrPresenter.initConfig(poiModuleConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchAddrPresenter.onDestroy()
    }

    /**
     * The extras are added to the launching Intent itself, which is returned as the result data,
     * so the original launch extras such as searchConfigKey travel back too.
     */
    override fun setResult(searchResult: SearchResultItem, choseAreaInfo: AreaInfo, isFromMap: Boolean) {
        setResult(
            Activity.RESULT_OK,
            intent.putExtra("key.search.result", searchResult as Serializable)
                .putExtra("key.choose.area", choseAreaInfo as Serializable)
                .putExtra("key.search.is.from.map", isFromMap)
        )
    }

    /**
     * Same as above but without the area extra. key.choose.area is absent from the data unless an
     * earlier call already put it on this Intent.
     */
    override fun setResult(searchResult: SearchResultItem, isFromMap: Boolean) {
        setResult(
            Activity.RESULT_OK,
            intent.putExtra("key.search.result", searchResult as Serializable)
                .putExtra("key.search.is.from.map", isFromMap)
        )
    }

    override fun showError(error: String?) {
    }
}
