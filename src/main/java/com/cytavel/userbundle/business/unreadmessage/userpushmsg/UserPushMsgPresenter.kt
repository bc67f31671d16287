/*
 * The presenter loads activity messages by page, refreshes them and deletes them. The view shows
 * the result, handles loading, error and empty states, and stops the load-more footer.
 */
package com.cytavel.userbundle.business.unreadmessage.userpushmsg

import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.unreadmessage.adapter.UserPushMsgAdapter
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo

/** The activity messages of the message centre: cache first, then pages from the gateway. */
interface UserPushMsgPresenter : BasePresenter {
    fun loadMore()

    fun onRefresh()

    fun loadMessageBundle(displayData: Bundle)

    /**
     * The view passes its own list and an index instead of a message, so the index must point into
     * that list.
     */
    fun onItemClick(activityMessages: List<ActivityMsgInfo>?, pos: Int)

    /**
     * Same contract as onItemClick: position indexes the list that is passed in.
     */
    fun deleteMessage(messages: List<ActivityMsgInfo>?, position: Int)

    interface View : LoadingView, ErrorMessageView, MessageView {
        fun getAdapter(): UserPushMsgAdapter

        fun removeMsg(msgId: Int)

        fun showMessages(list: MutableList<ActivityMsgInfo>, isLoadMore: Boolean)

        // Separate from the LoadingView calls the View also inherits.
        fun showLoading(show: Boolean)

        fun showError()

        fun stopLoadMore()

        fun onDataEmpty()
    }
}
