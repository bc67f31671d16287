/*
 * Translucent, slide-in search-address screen whose logic lives in SearchAddrPresenterImpl. The
 * companion starters pack nearly the same extras; the activity forwards the launch intent,
 * activity results and destroy to the presenter, and the presenter reports a choice back through
 * setResult, which attaches it to the launching intent under "key.search.result".
 */
package com.cytavel.middle.poi_bundle.searchaddress.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.cytavel.majia.R
import com.cytavel.middle.poi_bundle.event.PoiResultEvent
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.presenter.SearchAddrPresenter
import com.cytavel.middle.poi_bundle.searchaddress.presenter.SearchAddrPresenterImpl

import java.io.Serializable

class SearchAddrActivity : Activity(), SearchAddrPresenter.View {

    /**
     * Built lazily with this activity as both context and view, first touched by handleIntent in
     * onCreate.
     */
    val searchAddrPresenter by lazy {
        SearchAddrPresenterImpl(this, this)
    }

    /**
     * The exit animation is set before super.finish so the exit uses translate_bottom, not the
     * default transition.
     */
    override fun finish() {
        overridePendingTransition(0, R.anim.translate_bottom)
        super.finish()
    }

    /**
     * All activity results are passed on to the presenter with their codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        searchAddrPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.translate_top, 0)
        // Status bar made translucent and the window background given alpha 0, so it is fully
        // transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
        setContentView(R.layout.activity_search_addr)
        // Runs after setContentView so the presenter reads the extras with the layout already in
        // place.
        searchAddrPresenter.handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchAddrPresenter.onDestroy()
    }

    companion object {

        /**
         * Launch with no result; the only starter that also passes serializableParam, under
         * "key.serializable.params".
         */
        fun start(context: Context, searchType: Int, sceneType: Int = 1, businessType: Int? = 0, ubtSituation: Int = -1, pageType: Int? = 3, curAddress: String? = null, startAddr: SearchHisInfo? = null, serializableParam: Serializable? = null) {
            Intent(context, SearchAddrActivity::class.java).apply {
                putExtra("searchType", searchType)
                putExtra("key.business.type", businessType)
                putExtra("ADDRESS_DATA", curAddress)
                putExtra("key.start.addr.route", startAddr)
                putExtra("key.ubt.situation", ubtSituation)
                putExtra("key.page.type", pageType)
                putExtra("key.biz.type", sceneType)
                putExtra("key.serializable.params", serializableParam)
                context.startActivity(this)
            }
        }

        /**
         * Same extras as start minus the serializable one; the result returns to this activity's
         * onActivityResult with requestCode.
         */
        fun startForResult(activity: Activity, searchType: Int, sceneType: Int = 1, requestCode: Int, businessType: Int? = 0, ubtSituation: Int = -1, pageType: Int? = 3, curAddress: String? = null, startAddr: SearchHisInfo? = null) {
            Intent(activity, SearchAddrActivity::class.java).apply {
                putExtra("searchType", searchType)
                putExtra("key.business.type", businessType)
                putExtra("ADDRESS_DATA", curAddress)
                putExtra("key.start.addr.route", startAddr)
                putExtra("key.ubt.situation", ubtSituation)
                putExtra("key.page.type", pageType)
                putExtra("key.biz.type", sceneType)
                activity.startActivityForResult(this, requestCode)
            }
        }

        fun startForResult(fragment: Fragment, searchType: Int, sceneType: Int = 1, requestCode: Int, businessType: Int? = 0, ubtSituation: Int = -1, pageType: Int? = 3, curAddress: String? = null, startAddr: SearchHisInfo? = null) {
            // If the fragment is detached its activity is null and nothing is launched.
            fragment.activity?.run {
                Intent(this, SearchAddrActivity::class.java).apply {
                    putExtra("searchType", searchType)
                    putExtra("key.business.type", businessType)
                    putExtra("ADDRESS_DATA", curAddress)
                    putExtra("key.start.addr.route", startAddr)
                    putExtra("key.ubt.situation", ubtSituation)
                    putExtra("key.page.type", pageType)
                    putExtra("key.biz.type", sceneType)
                    // Started through the fragment so the result reaches the fragment's
                    // onActivityResult.
                    fragment.startActivityForResult(this, requestCode)
                }
            }
        }
    }

    override fun showError(error: String?) {

    }

    /**
     * Both overloads reuse the launching intent as result data under the same key, so the caller
     * tells them apart by the extra's type.
     */
    override fun setResult(searchResult: SearchResultItem) {
        setResult(RESULT_OK, intent.putExtra("key.search.result", searchResult))
    }

    override fun setResult(poiResultEvent: PoiResultEvent) {
        setResult(RESULT_OK, intent.putExtra("key.search.result", poiResultEvent))
    }

}
