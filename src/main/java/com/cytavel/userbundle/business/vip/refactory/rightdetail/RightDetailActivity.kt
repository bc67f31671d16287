/*
 * Hosts a page of member rights, with a horizontal tab strip on top and a ViewPager of fragments
 * below, kept in step by RecyclerViewPagerHelper. onCreate wires both views and the helper, then
 * asks the presenter to load. The presenter returns results through setData, which fills both
 * adapters and moves to the starting position. Tab clicks go through the helper, so the pager and
 * strip follow the same path as a snap. The title bar's rule button only sends a tracking event.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.rightdetail.presenter.RightDetailPresenter
import com.cytavel.userbundle.business.vip.refactory.rightdetail.presenter.RightDetailPresenterImp
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.widget.VipTitleBar

class RightDetailActivity : BaseActivity(), RightDetailPresenter.View {

    var pagerHelper: RecyclerViewPagerHelper? = null

    private val fragmentAdapter: RightDetailFragmentAdapter = RightDetailFragmentAdapter(supportFragmentManager)

    val topAdapter: RightTopAdapter = RightTopAdapter()

    /**
     * Sends a click event built from three fixed literal labels. The view parameter is unused.
     */
    private fun trackRuleClick(view: View) {
        HiUBT.getInstance()
            .track(
                ClickButtonEvent(
                    "平台",
                    "APP_我的_会员中心新_权益介绍页",
                    "APP_我的_会员中心新_权益介绍页_规则介绍"
                )
            )
    }

    private fun onTabItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reuses the snap path: the pager jumps to the clicked index, and its page selection then
        // smooth-scrolls the strip to that tab.
        pagerHelper?.onSnap(position)
    }

    override fun setData(list: MutableList<PropertyEntity>?, position: Int, levelGuid: String) {
        // A null list leaves both adapters unchanged, but the position below is still applied.
        list?.run {
            topAdapter.setNewData(list)
            fragmentAdapter.setData(list, levelGuid)
        }

        // The pager is set without animation and the strip jumps directly. For example, position 2
        // shows the third page and the third tab at once.
        pagerHelper?.setCurrentPage(position)
        findViewById<RecyclerView>(R.id.tabRecyclerView).scrollToPosition(position)
        val pageChangeListener: ViewPager.OnPageChangeListener =
            SetDataPageChangeListener(
                list
            )
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)

    }

    /**
     * First touched by loadData in onCreate, after pagerHelper is assigned, so a setData callback
     * from the presenter finds the helper in place.
     */
    val presenter: RightDetailPresenterImp by lazy {
        RightDetailPresenterImp(
            this,
            this
        )
    }

    override fun onRetry() {
    }

    override fun getContentView() = R.layout.vip_activity_right_detail
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.vip_color_title_bar)
            .statusBarDarkFont(false)
            .keyboardEnable(false).init()
        findViewById<ViewPager>(R.id.viewPager).adapter = fragmentAdapter
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.tabRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.tabRecyclerView).adapter = topAdapter
        pagerHelper = RecyclerViewPagerHelper(
            findViewById<RecyclerView>(R.id.tabRecyclerView),
            findViewById<ViewPager>(R.id.viewPager)
        )
        topAdapter.setOnItemClickListener { adapter, view, position ->
            onTabItemClick(adapter, view, position)
        }

        presenter.loadData()

        findViewById<VipTitleBar>(R.id.topBar).setRuleClickListener {
            trackRuleClick(it)
        }
    }
}
