/*
 * LinearLayout that lists the user's bound payment accounts with a close button and an "add more"
 * footer, forwarding choices to listeners. setList builds a fresh adapter each call and makes this
 * view its item-child listener. Row taps go to the select listener; delete taps call the account
 * service on the io scheduler and deliver the result on the main thread to an OnDeleteObserver
 * holding the position, adapter, this view and the item. setList must run before any row click,
 * since mAdapter is lateinit.
 */
package com.cytavel.userbundle.business.account.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.business.account.list.adapter.UserBindAccountListAdapter
import com.cytavel.userbundle.business.account.model.api.DeleteAccountRequest
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.net.UserNetClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_bind_account_list.view.*

/**
 * description 绑定账号列表
 */
class UserBindAccountListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BaseQuickAdapter.OnItemChildClickListener {
    // mContext is set during construction; mAdapter exists only after the first setList call.
    private lateinit var mContext: Context
    private lateinit var mAdapter: UserBindAccountListAdapter
    // Inflated with a null parent, so a new footer view is created on every call and root layout
    // params are not applied.
    private fun getMoreView(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.user_item_bind_account_add_more_view, null)
    }

    // Runs during construction, inflating the layout into this view before closeIv and mRv are
    // used.
    init {
        init(context)
    }

    interface OnAccountSelectListener {
        fun onItemDeleteClick(
            deleteData: UserPayAccountInfoBean,
            firstData: UserPayAccountInfoBean
        )

        fun onItemClick(data: UserPayAccountInfoBean)

        fun onMoreClick()
    }

    interface OnCloseClickListener {
        fun onCloseClick()
    }

    internal var mAccountSelectListener: OnAccountSelectListener? = null

    private var mCloseClickListener: OnCloseClickListener? = null

    private fun init(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.user_bind_account_list, this)
        initRvAdapter()
        closeIv.setOnClickListener {
            mCloseClickListener?.onCloseClick()
        }
    }

    private fun initRvAdapter() {
        // The cast succeeds when itemAnimator is null or a SimpleItemAnimator; disabling change
        // animations stops the fade on updated rows.
        mRv.layoutManager = LinearLayoutManager(mContext)
        (mRv.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
    }

    fun setOnAccountSelectListener(accountSelectListener: OnAccountSelectListener) {
        mAccountSelectListener = accountSelectListener
    }

    fun setOnCloseClickListener(closeClickListener: OnCloseClickListener) {
        mCloseClickListener = closeClickListener
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>, view: View,
        position: Int
    ) {
        // Throws if attached to any other adapter type; position indexes adapter.data directly, as
        // no header is added.
        adapter as UserBindAccountListAdapter
        val item = adapter.data[position]
        when (view.id) {
            R.id.itemViewRl -> {
                mAccountSelectListener?.onItemClick(
                    item
                )
            }
            R.id.itemDeleteTv -> {
                // The request carries the card's guid, passed through EmptyUtils.checkString, and
                // the current user's guid read from the local database.
                UserNetClient.createService(UserAccountService::class.java).deleteAccount(
                    DeleteAccountRequest().apply {
                        cardGuid = EmptyUtils.checkString(item.guid)
                        guid = DBAccessor.getInstance().userDBAccessor.userGuid
                    }
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        OnDeleteObserver(
                            position,
                            adapter,
                            this,
                            item
                        )
                    )
            }
        }

    }

    // A new adapter replaces the old one on each call, so its footer count starts at 0 and the
    // footer is added again; the footer reports taps through onMoreClick.
    fun setList(data: MutableList<UserPayAccountInfoBean>) {
        mAdapter = UserBindAccountListAdapter(data).apply {
            onItemChildClickListener = this@UserBindAccountListView
        }

        val moreView = getMoreView(mContext)
        if (moreView != null) {
            if (mAdapter.footerLayoutCount == 0) {
                mAdapter.addFooterView(moreView)
            }
            moreView.setOnClickListener {
                mAccountSelectListener?.onMoreClick()
            }
        }
        mRv.adapter = mAdapter
    }

}
