/*
 * Shows the VIP center screen: a header with user and level info, plus a pager of task lists whose
 * tabs depend on what the presenter reports. On init the activity styles the status bar, asks the
 * presenter to load data and wires three listeners: the app bar, the tab strip and the pager. The
 * presenter calls back through the View methods below to fill the header, build the tabs
 * (initTabs) and push task lists into the fragments it created. The tab strip and pager keep each
 * other in step, and currentPosition records the shown page so the app bar listener can refresh
 * the right list.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.model.entity.UserInfo
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipTaskPagerAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.fragment.VipDailyTasksFragment
import com.cytavel.userbundle.business.vip.refactory.vipcenter.fragment.VipSurpriseTasksFragment
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.DailyTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseRewardEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.UserLevelEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.presenter.VipCenterPresenter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.presenter.VipCenterPresenterImp
import kotlinx.android.synthetic.main.vip_activity_center.*
import kotlin.math.abs

class VipCenterActivity : BaseActivity(), VipCenterPresenter.View {
    private var updateDialog: UpdateDialog? = null
    private var dailyTasksFragment: VipDailyTasksFragment? = null
    private var surpriseTasksFragment: VipSurpriseTasksFragment? = null

    private var currentPosition = 0
        set(value) {
            field = value
        }

    private val presenter: VipCenterPresenter by lazy { VipCenterPresenterImp(this, this) }

    /**
     * Pages in the same order their tabs were added in initTabs, so a tab index is also a page
     * index.
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * Holds whether the previous offset callback found the bar short of fully collapsed; it starts
     * true so the first callback cannot trigger a refresh.
     */
    private var isCollapsed = true

    override fun init() {
        super.init()
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.vip_color_title_bar)
            .statusBarDarkFont(false)
            .keyboardEnable(false)
            .init()
        setPresenter(presenter)
        presenter.loadData()
        setPresenter(presenter)
        topBar.setRuleClickListener {
            HiUBT.getInstance().onEvent(ClickButtonEvent("平台", "APP_我的_会员中心首页新", "APP_我的_会员中心首页新_权益"))
        }
        // The visible task page is refreshed only when the bar moves out of full collapse. With
        // totalScrollRange 300, offset -300 stores false; a following offset of -250 gives expand
        // true, so the refresh runs.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i ->
            val expand = abs(i) < layout.totalScrollRange
            if (expand && !isCollapsed) {
                // getOrNull covers the time before initTabs has filled the list, and any page that
                // is neither task fragment is skipped.
                when (val page = fragments.getOrNull(currentPosition)) {
                    is VipDailyTasksFragment -> page.refreshTask()
                    is VipSurpriseTasksFragment -> page.refreshTask()
                }
            }
            isCollapsed = expand
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moving the pager makes onPageSelected select this tab again, and that
                // re-selection goes to the empty onTabReselected, so the two listeners do not
                // loop.
                viewPager.currentItem = tab.position
                (tab.customView as? TextView)?.apply {
                    textSize = 20f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColor(this@VipCenterActivity, R.color.text_color_333333))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.customView as? TextView)?.apply {
                    textSize = 16f
                    typeface = Typeface.DEFAULT
                    setTextColor(ContextCompat.getColor(this@VipCenterActivity, R.color.text_color_666666))
                }
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Keeps the tab strip in step when the user swipes the pager instead of tapping a
                // tab.
                tabLayout.getTabAt(position)?.select()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    override fun showSurpriseReward(surpriseRewardEntity: SurpriseRewardEntity) {
        VipCouponListDialogFragment.newInstance(surpriseRewardEntity)
            .show(supportFragmentManager, "CouponListDialogFragment")
    }

    override fun showUserInfo(info: UserInfo?) {
        findViewById<VipInfoHeadView?>(R.id.headerView)?.bindUserInfo(info)
    }


    override fun showUserLevel(entity: UserLevelEntity?, list: MutableList<PropertyEntity>?) {
        findViewById<VipInfoHeadView?>(R.id.headerView)?.bindHeadInfo(entity, list)
        // The header is always bound, but the upgrade dialog opens only for a non-null entity
        // whose showNotice() is true.
        if (entity == null || !entity.showNotice()) return

        updateDialog = UpdateDialog().apply {
            val bundle = Bundle()
            // With no currentLevel the dialog still opens, but with an empty argument bundle.
            entity.currentLevel?.also {
                bundle.putParcelable("entity", it)
            }
            arguments = bundle
        }
        updateDialog?.show(supportFragmentManager, "UpdateDialog")
    }

    override fun showDailyTasks(list: MutableList<DailyTasksEntity>?) {
        // Before initTabs, or when the daily tab was not requested, the fragment is null and the
        // list is dropped.
        dailyTasksFragment?.update(list)
    }

    override fun showSurpriseTasks(list: MutableList<SurpriseTasksEntity>?) {
        surpriseTasksFragment?.update(list)
    }

    override fun updatePropertyList(list: MutableList<PropertyEntity>?) {
        findViewById<VipInfoHeadView?>(R.id.headerView)?.updateListProperty(list)
    }

    override fun hideLoading() {

    }

    override fun onResume() {
        super.onResume()
        HiUBT.getInstance().onEvent(PageViewEvent("平台", "APP_我的_会员中心首页新"))
    }

    override fun onPause() {
        super.onPause()
        HiUBT.getInstance().onEvent(PageViewOutEvent("平台", "APP_我的_会员中心首页新"))
    }

    override fun getContentView() = R.layout.vip_activity_center

    override fun onRestart() {
        super.onRestart()
        // Coming back to this screen reloads only the badge data, not the full page.
        presenter.loadBadgeData()
    }

    fun claimTaskReward(taskGuid: String) {
        presenter.receiveTask(taskGuid)
    }

    fun goToTask(taskGuid: String) {
        presenter.receiveReward(taskGuid)
    }

    /**
     * Tabs and fragments are added in matching order, so with only the surprise tab its fragment
     * sits at index 0.
     */
    override fun initTabs(showDailyTasks: Boolean, showSurprise: Boolean) {
        if (showDailyTasks) {
            tabLayout.addTab(tabLayout.newTab().apply {
                customView = createTabView("每日任务")
            })
            VipDailyTasksFragment().also {
                dailyTasksFragment = it
                fragments.add(it)
            }
        }
        if (showSurprise) {
            tabLayout.addTab(tabLayout.newTab().apply {
                customView = createTabView("惊喜任务")
            })
            VipSurpriseTasksFragment().also {
                surpriseTasksFragment = it
                fragments.add(it)
            }
        }

        viewPager.adapter = VipTaskPagerAdapter(fragments, supportFragmentManager)
        // With both tabs present, the second (surprise) tab is chosen as the one selected at the
        // start.
        if (showDailyTasks && showSurprise) {
            tabLayout.getTabAt(1)?.select()
        }
    }

    /**
     * Builds the plain, unselected look (16sp); the tab listener switches it to 20sp bold when
     * selected.
     */
    private fun createTabView(tabText: String): View {
        return TextView(this).apply {
            val paddingBottom = resources.getDimensionPixelOffset(R.dimen.padding_2)
            setPadding(0, 0, 0, paddingBottom)
            text = tabText
            textSize = 16f
        }
    }
}
