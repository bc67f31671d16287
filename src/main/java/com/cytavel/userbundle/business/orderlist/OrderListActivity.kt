/*
 * Hosts an order list split into tabs. init() creates the presenter, which then calls back through
 * the View methods to fill the tabs and to show or hide the invoice link, the help link and the
 * balance notice. Selecting a tab records a click event and swaps that tab's fragment into
 * flContent. The bizType extra picks the first tab, but only after showTabs has built the tab
 * list. The presenter is lateinit, so init() must run before onResume or any click handler uses
 * it.
 */
package com.cytavel.userbundle.business.orderlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.FragmentManagementUtil
import com.cytavel.business.order.NewOrderFragment
import com.cytavel.business.order.NewOrderListServiceManager
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.userbundle.business.orderlist.model.OrderTabInfo
import com.cytavel.userbundle.business.orderlist.presenter.OrderPagesPresenter
import com.cytavel.userbundle.business.orderlist.presenter.OrderPagesPresenterImpl
import com.cytavel.userbundle.business.orderlist.view.setTabList
import kotlinx.android.synthetic.main.user_activity_order_list.*
import kotlin.math.abs

/**
 * 未找到使用场景, 同类名: com.cytavel.business.order.OrderListActivity
 */
@Deprecated(message = "未找到使用场景, 同类名: com.cytavel.business.order.OrderListActivity")
class OrderListActivity: BaseActivity(), OrderPagesPresenter.View {

    override fun getContentView(): Int {
        return R.layout.user_activity_order_list;
    }

    /**
     * Assigned only in init(). Reading it before then throws UninitializedPropertyAccessException,
     * and onResume and the help and invoice handlers all read it.
     */
    private lateinit var presenter: OrderPagesPresenter;

    companion object {
        /**
         * showTabs reads this key with a default of -1. selectTabByType ignores -1, so starting
         * the screen without the extra keeps the layout's default tab.
         */
        const val EXTRA_BIZ_TYPE = "bizType";
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    OrderListActivity::class.java
                )
            );
        }

        @JvmStatic
        fun startWithBizType(context: Context, bizType: Int) {
            context.startActivity(Intent(context, OrderListActivity::class.java).apply {
                putExtra(EXTRA_BIZ_TYPE, bizType);
            });
        }
    }

    /**
     * 根据类型选择tab
     */
    private fun selectTabByType(type: Int, tabs: List<OrderTabInfo>) {
        // Any negative type, including the -1 default, leaves the current selection untouched.
        if(type < 0) {
            return;
        }
        // Every tab whose type matches is selected in turn, so if several tabs share a type the
        // last one ends up selected. Each select() fires onTabSelected, which loads the fragment.
        tabs.forEachIndexed { index, t ->
            if(t.type == type && tabLayout.getTabAt(index) != null) {
                Logger.log("selectTabByType type = $type index =$index")
                val tabAt = tabLayout.getTabAt(index);
                tabAt?.select();
            }
        }
    }

    override fun onEmpty() {

    }

    override fun showTabs(tabs: List<OrderTabInfo>) {
        tabLayout.setTabList(tabs)
        // This is read after setTabList so that the indexes in tabs match the positions in
        // tabLayout.
        val extraType = intent.getIntExtra(EXTRA_BIZ_TYPE, -1);
        selectTabByType(extraType, tabs);
    }

    override fun showInvoiceEntry(show: Boolean) {
        tvInvoice.setVisible(show);
    }

    override fun showBalanceNotice(show: Boolean, payableAmount: Double) {
        userBalanceNoticeView.setVisible(show);
        if(show) {
            // abs turns an amount owed into a positive number for display, so -12.5 is shown as
            // 12.5.
            val notice = "欠费${abs(payableAmount)}元";
            val fullNotice = getString(R.string.user_balance_detail_notice, notice);
            // The colour span covers only the inserted amount text, not the rest of the formatted
            // resource string.
            val start = fullNotice.indexOf(notice);
            val spannable = SpannableString(fullNotice);
            val span =
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_ff5600
                    )
                );
            spannable.setSpan(span, start, start + notice.length,  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            balanceDetailTv.text = spannable;
            userBalanceNoticeView.setOnClickListener {
                openBalanceDetail()
            }
        }
    }

    private fun openBalanceDetail() {
        HelloRouter.navigate(this, "/balance/detail");
    }

    override fun showHelpEntry(show: Boolean) {
        tvHelp.setVisible(show)
    }

    override fun isTintStatusBar(): Boolean {
        return true;
    }

    override fun init() {
        super.init();
        // The presenter must exist before the listeners below are attached, because the help and
        // invoice clicks call into it.
        presenter = OrderPagesPresenterImpl(this, this);
        setPresenter(presenter);
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab's text is sent as the analytics id. It becomes an empty string when the
                // tab or its text is null.
                val plateId = tab?.text?.toString() ?: "";
                UbtUtil.addPlatformClickBtn("APP_我的订单", plateId, null);
                showTabFragment(tab);
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        });
        ivBack.setOnClickListener {
            onBackClick(this, it);
        }
        tvHelp.setOnClickListener {
            onHelpClick(this, it);
        }
        tvInvoice.setOnClickListener {
            onInvoiceClick(this, it)
        }
    }

    /**
     * 切换fragments
     */
    private fun showTabFragment(tab: TabLayout.Tab?) {
        // A safe cast, so a missing tag or one of another type gives null.
        val orderTabInfo = tab?.tag as? OrderTabInfo;
        // Whitelisted types share the generic NewOrderFragment. It receives the type's alias from
        // sparseArray under "type" and is tagged with the type as a string. Every other type is
        // looked up in orderListPageMap instead.
        if(NewOrderListServiceManager.newOrderWhiteList.contains(orderTabInfo?.type)) {
            val bundle = Bundle();
            val orderAlias = orderTabInfo?.let { NewOrderListServiceManager.sparseArray[it.type] }
            bundle.putString("type", orderAlias)
            FragmentManagementUtil.showFragment(
                this,
                supportFragmentManager,
                R.id.flContent,
                NewOrderFragment::class.java,
                orderTabInfo?.type.toString(),
                bundle,
                true,
                true,
                null
            );
        } else if(orderTabInfo != null){
            // A type with no entry in the map shows nothing, so the fragment shown before stays on
            // screen.
            val fragment = NewOrderListServiceManager.orderListPageMap[orderTabInfo.type]
            if (fragment != null) {
                FragmentManagementUtil.showFragment(
                    this,
                    supportFragmentManager,
                    R.id.flContent,
                    fragment.getFragmentClass(),
                    fragment.getType().toString(),
                    Bundle().apply { putInt("orderStatusType", fragment.getType()) },
                    true,
                    true,
                    null
                );
            }
        }
    }

    private fun onBackClick(activity: OrderListActivity, view: View) {
        activity.finish();
    }

    private fun onHelpClick(activity: OrderListActivity, view: View) {
        activity.presenter.onHelpClick()
    }

    private fun onInvoiceClick(activity: OrderListActivity, view: View) {
        activity.presenter.onInvoiceClick()
    }

    /**
     * The presenter is notified on every resume, including the first one after init().
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

}
