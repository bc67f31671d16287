package com.cytavel.userbundle.business.unreadmessage.userpushmsg

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.library.lego.utils.logWithTag
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.userbundle.business.unreadmessage.MessageReposity
import com.cytavel.userbundle.business.unreadmessage.adapter.UserPushMsgAdapter
import com.cytavel.userbundle.business.unreadmessage.message.MessageTracker
import com.cytavel.userbundle.business.unreadmessage.message.observer.MessageHistoryLoadingObserversHolder
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo
import com.cytavel.userbundle.business.unreadmessage.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class UserPushMsgFragment : BaseFragment(), UserPushMsgPresenter.View {

    private var emptyView: EmptyView? = null

    private val presenter: UserPushMsgPresenter by lazy {
        UserPushMsgPresenterImpl(requireContext(), this)
    }


    private val msgAdapter: UserPushMsgAdapter by lazy {
        UserPushMsgAdapter(requireContext(), null).apply {
            setEmptyView(emptyView)
        }
    }


    private val itemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
        presenter.onItemClick(msgAdapter.data, position)
    }

    private fun onLoadMore(it: RefreshLayout) {
        presenter.loadMore()
    }

    private fun onRefresh(it: RefreshLayout) {
        presenter.onRefresh()
    }

    private fun onReloadClick(view: View) {
        MessageHistoryLoadingObserversHolder.notifyLoadingChanged(true)
        presenter.onRefresh()
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        when (view?.id) {
            R.id.llMessageItem -> {
                presenter.onItemClick(msgAdapter.data, position)
            }
            R.id.tvMessageDelete -> {
                presenter.deleteMessage(msgAdapter.data, position)
            }
        }
    }


    private fun setupViews() {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        refreshLayout.setHeaderTriggerRate(0.5f)
        refreshLayout.setFooterTriggerRate(0.5f)
        refreshLayout.setRefreshHeader(ClassicsHeader(refreshLayout.context))
        refreshLayout.setRefreshFooter(ClassicsFooter(refreshLayout.context))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableOverScrollDrag(true)

        refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
        refreshLayout.setOnRefreshListener { onRefresh(it) }

        val layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.mRv).let {
            it.layoutManager = layoutManager
            (it.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        }
        msgAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        view!!.findViewById<RecyclerView>(R.id.mRv).adapter = msgAdapter
    }

    override fun getAdapter() = msgAdapter

    override fun removeMsg(msgId: Int) {

        val info = msgAdapter.getItem(msgId) ?: return
        val id = info.msgId
        if (TextUtils.isEmpty(id)) {
            return
        }
        // Find the last position holding a message with the same id
        var position = -1
        var removePosition = -1
        for (msg in msgAdapter.data) {
            position++
            if (id == msg.msgId) {
                removePosition = position
            }
        }

        if (removePosition >= 0) {
            msgAdapter.remove(removePosition)
            if (msgAdapter.data.isEmpty()) {
                msgAdapter.emptyView?.visibility = View.VISIBLE
            }
        }
    }

    fun loadData(bundle: Bundle) {
        if (context != null) {
            presenter.loadMessageBundle(bundle)
        }
    }

    override fun showMessages(list: MutableList<ActivityMsgInfo>, isLoadMore: Boolean) {

        if (isLoadMore) {
            logWithTag("msgtracker", "add活动Msg")
            MessageTracker.trackActivityMsgs(msgAdapter.data.size, list)
            msgAdapter.addData(list)
            view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
        } else {
            if (list.isNotEmpty()) {
                logWithTag("msgtracker", "init活动Msg")
                MessageTracker.trackActivityMsgs(0, list)
                msgAdapter.setNewData(list)
            }
            view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
        }
    }

    override fun showLoading(show: Boolean) {
        val loadingView = view?.findViewById<View>(R.id.loadingMessageView) ?: return
        if (show) {
            loadingView.visibility = View.VISIBLE
            val rotateAnimation = RotateAnimation(
                    0F,
                    360F,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5F,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5F)
            rotateAnimation.duration = 2000
            rotateAnimation.repeatCount = RotateAnimation.INFINITE
            rotateAnimation.interpolator = LinearInterpolator()
            view!!.findViewById<ImageView>(R.id.loading_img).animation = rotateAnimation
        } else {
            loadingView.visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.loading_img).clearAnimation()
        }
    }

    override fun showError() {
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).visibility = View.GONE
        view!!.findViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
    }

    override fun stopLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
    }

    override fun onDataEmpty() {

    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_user_push_msg
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        emptyView = EmptyView(context)
        emptyView?.tvReloadView?.setOnClickListener {
            onReloadClick(it)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setPresenter(presenter)
        setupViews()
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        SPHandle.getInstance(context).putInt("unReadActivityNums", 0)
        SPHandle.getInstance(context, "sp_user_msg_center").putBoolean("key_sp_user_msg_center_has_user_push_msg", false)
        MessageReposity.updateUnreadState(context)
    }
}
