/*
 * Shows a list of accounts handed over by the caller and returns the tapped one as the activity
 * result. start() puts the list in the intent under USER_ACCOUNT_LIST_KEY and launches with
 * REQUEST_CODE. init() builds the top bar and the RecyclerView before loadAccounts() reads the
 * list, because loading pushes data through the adapter. A tap goes through getAccountAt and
 * returnSelected, which puts the account (or null) under SELECTED_ACCOUNT_KEY with RESULT_OK and
 * finishes. The activity adds itself to LoginStackManager in init and removes itself by simple
 * class name in finish.
 */
package com.cytavel.userbundle.business.login.accountexception.retrieveaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model.AccountDesensitizationInfo
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.presenter.RetrieveAccountAdapter
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager
import com.cytavel.userbundle.utils.gone
import com.cytavel.userbundle.utils.visible

/**
 * 找回账号的账户列表
 */
class RetrieveAccountActivity : BaseBackActivity() {

    /** 账户列表数据 */
    private var accounts: ArrayList<AccountDesensitizationInfo>? = null
    /** 列表适配器 */
    private var adapter: RetrieveAccountAdapter? = null

    /**
     * 获取位置上的账号信息
     */
    private fun getAccountAt(position: Int): AccountDesensitizationInfo? {
        val accounts = accounts
        // With 3 accounts, positions 0 to 2 return an item, while -1 or 3 return null; a null or
        // empty list also returns null.
        return if (accounts.isNullOrEmpty() || position < 0 || position > accounts.size - 1) {
            null
        } else accounts[position]
    }

    /**
     * 点击关闭
     */
    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * 点击列表
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter position is checked against the activity's own list, which holds the same
        // data given to the adapter through setNewData.
        returnSelected(getAccountAt(position))
    }

    /**
     * 返回选择结果
     * @param selected 被选中的账户信息，为空视为未选中
     */
    private fun returnSelected(selected: AccountDesensitizationInfo?) {
        val bundle = Bundle()
        // A null account is stored as it is, so the caller gets RESULT_OK with a null value,
        // meaning nothing was chosen.
        bundle.putParcelable(SELECTED_ACCOUNT_KEY, selected)
        val intent = Intent()
        intent.putExtras(bundle)
        // The result is set before finish so that it reaches the starting activity's
        // onActivityResult.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun finish() {
        super.finish()
        // Both the close button and an item tap end in finish, so the stack entry added in init is
        // removed on both paths.
        LoginStackManager.getInstance().removeActivity(this.javaClass.simpleName)
    }

    override fun getContentView(): Int = R.layout.user_activity_retrieve_account

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun init() {
        super.init()
        initTopBar()
        initRecyclerView()
        // Must come after initRecyclerView: loadAccounts and showEmptyState call the adapter,
        // which is null until then.
        loadAccounts()
        LoginStackManager.getInstance().addActivity(this)
    }

    /**
     * 初始化标题栏
     */
    private fun initTopBar() {
        findViewById<ImageView>(R.id.image_top_bar)?.setOnClickListener {
            onCloseClick(it)
        }
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        adapter = RetrieveAccountAdapter()
        this.findViewById<RecyclerView>(R.id.account_recyclerview)?.run {
            this.layoutManager = LinearLayoutManager(this@RetrieveAccountActivity,
                LinearLayoutManager.VERTICAL, false)
            this.adapter = this@RetrieveAccountActivity.adapter
        }
        // The layout-id form of setEmptyView inflates into the bound RecyclerView, so binding has
        // to come before it.
        adapter?.bindToRecyclerView(this.findViewById(R.id.account_recyclerview))
        adapter?.setEmptyView(R.layout.account_empty_view)
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    /**
     * 从Intent读取账户数据，并呈现列表
     */
    private fun loadAccounts() {
        // A missing extra gives null and is handled like an empty list.
        this.accounts = intent?.getParcelableArrayListExtra(USER_ACCOUNT_LIST_KEY)
        accounts?.let {
            if (it.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_top_title)?.let { title ->
                    title.visible()
                }
                adapter?.setNewData(this.accounts)
                // Reached only with a non-empty list; returning skips the empty state below.
                return
            }
        }
        showEmptyState()
    }

    /**
     * 呈现空列表状态
     */
    private fun showEmptyState() {
        findViewById<TextView>(R.id.tv_top_title)?.let {
            it.gone()
        }
        // Clearing the list makes getAccountAt return null for every position, and
        // setNewData(null) leaves the adapter with no items, so its empty view shows.
        this@RetrieveAccountActivity.accounts = null
        adapter?.setNewData(null)
    }

    companion object {
        /** 账号列表key */
        const val USER_ACCOUNT_LIST_KEY = "key_user_account_list"
        /** 选中的账户信息的key */
        const val SELECTED_ACCOUNT_KEY = "key_selected_account_info"
        /** 带参数startActivityForResult时的requestCode */
        const val REQUEST_CODE = 1111

        /**
         * 启动账号列表活动
         */
        @JvmStatic
        fun start(fromActivity: Activity, accounts: ArrayList<AccountDesensitizationInfo>?) {
            val intent = Intent(fromActivity, RetrieveAccountActivity::class.java)
            intent.putParcelableArrayListExtra(USER_ACCOUNT_LIST_KEY, accounts)
            // The selection comes back to fromActivity's onActivityResult under REQUEST_CODE.
            fromActivity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
