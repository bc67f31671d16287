/*
 * Shows the list of account types a user can bind for withdrawal and hands the chosen one to a
 * presenter. The list starts with one Alipay row and is replaced when the presenter calls
 * showAccountTypes with the server's list. init wires the presenter, the top bar and the
 * RecyclerView, then calls parseIntent, which reads the launch extras and starts the load. A row
 * tap passes that row's bean to the presenter, which checks account limits and opens the matching
 * add screen.
 */
package com.cytavel.userbundle.business.account.bindaccounttypelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.ui.view.HMUITopBar
import com.cytavel.userbundle.business.account.bindaccounttypelist.adapter.UserBindAccountTypeListAdapter
import com.cytavel.userbundle.business.account.bindaccounttypelist.presenter.UserAddAccountListPresenterImpl
import com.cytavel.userbundle.business.account.bindaccounttypelist.presenter.UserBindAccountTypeListPresenter
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.entity.UserAccountTypeBean

class UseBindAccountTypeListActivity : BaseBackActivity(),
    BaseQuickAdapter.OnItemClickListener,
    HMUITopBar.OnLeftActionClickListener,
    UserBindAccountTypeListPresenter.View {
    /**
     * The activity is passed as both the Context and the View, so the presenter's results come
     * back to this screen.
     */
    private val presenter: UserBindAccountTypeListPresenter by lazy {
        UserAddAccountListPresenterImpl(this, this)
    }

    /**
     * Seeded with one Alipay row with a blank description so the list is not empty while the
     * request runs. If the request does not succeed, this row stays on screen.
     */
    private val mAdapter by lazy {
        val data = arrayListOf<UserAccountTypeBean>()
        data.add(UserAccountTypeBean(
            UserAccountType.ALI_ACCOUNT.bindingCardType,
            "",
            UserAccountType.ALI_ACCOUNT.accountName,
            UserAccountType.ALI_ACCOUNT.resourceId
        ))
        UserBindAccountTypeListAdapter(data).apply {
            setOnItemClickListener(this@UseBindAccountTypeListActivity)
        }
    }

    companion object {
        const val ALI_ACCOUNT_NUM_EXTRA = "bind_withdraw_ali_account_num"
        const val BANK_ACCOUNT_NUM_EXTRA = "bind_withdraw_bank_account_num"
        const val ALI_PAY_NEED_AUTH_SWITCH_EXTRA = "bind_ali_pay_need_auth_switch"//是否需要支付宝绑定的授权确认

        /**
         * Every entry in params is copied into the intent extras, where parseIntent reads the
         * account counts, the auth switch and the withdraw type.
         */
        @JvmStatic
        fun start(context: Context, params: Bundle) {
            context.startActivity(Intent(context, UseBindAccountTypeListActivity::class.java).apply {
                putExtras(params)
            })
        }
    }

    override fun getContentView(): Int = R.layout.user_activity_add_account

    override fun isTintStatusBar(): Boolean = true

    /**
     * parseIntent runs last because it starts the load whose result is written into mAdapter, so
     * the presenter and the list are set up first.
     */
    override fun init() {
        super.init()
        setPresenter(presenter)
        findViewById<HMUITopBar>(R.id.mTopBar).setOnLeftClickListener(this)
        initRecyclerView()
        presenter.parseIntent(intent)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRv).apply {
            layoutManager = LinearLayoutManager(this@UseBindAccountTypeListActivity)
            adapter = mAdapter
        }
    }

    fun showEmpty() {

    }

    override fun showAccountTypes(data: MutableList<UserAccountTypeBean>) {
        mAdapter.setNewData(data)
    }

    /**
     * The top bar's left action closes the screen.
     */
    override fun onClick() {
        finish()
    }

    /**
     * The position indexes the adapter's current data, which is the presenter's list after
     * setNewData, so the bean handed over matches the row that was tapped.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        presenter.onAccountTypeSelected((adapter as UserBindAccountTypeListAdapter).data[position])
    }
}
