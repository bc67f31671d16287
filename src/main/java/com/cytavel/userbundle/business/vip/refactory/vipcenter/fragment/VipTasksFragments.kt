/*
 * Hosts the member centre's task tabs. Each fragment owns one quick adapter, fixed at
 * construction, and its onCreateView plugs that adapter into a new vertical RecyclerView. update
 * replaces the rows, and refreshTask rebinds them. The surprise tab also turns taps on row
 * children into calls on its VipCenterActivity host, or into opening the task link.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.VipCenterActivity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipDailyTasksAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipSurpriseTasksAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.DailyTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.utils.RouterWebHelper

/** A task tab: the list of one kind of task; refreshTask binds the rows again (their remaining times). */
abstract class VipTasksFragment<T>(val adapter: BaseQuickAdapter<T, *>) : Fragment() {
    /**
     * A new RecyclerView is made each time the view is created, but the adapter lives as long as
     * the fragment, so rows set by update before the view exists appear once it is attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because, inside apply, plain adapter is the
            // RecyclerView's own property.
            adapter = this@VipTasksFragment.adapter
        }

    /**
     * Replaces all rows at once; a null list leaves the tab empty.
     */
    fun update(list: MutableList<T>?) = adapter.setNewData(list)

    /**
     * Rebinds every row without a diff, so rows that show remaining times recompute them from the
     * same data.
     */
    fun refreshTask() = adapter.notifyDataSetChanged()
}

class VipDailyTasksFragment : VipTasksFragment<DailyTasksEntity>(VipDailyTasksAdapter())

/** Surprise tasks: a task to take is taken, a taken one opens its link, a done one pays its reward. */
class VipSurpriseTasksFragment : VipTasksFragment<SurpriseTasksEntity>(VipSurpriseTasksAdapter()) {
    init {
        // The listener is set on the adapter in init, so it is in place before any view exists. It
        // only fires for child views the adapter registers as clickable.
        adapter.setOnItemChildClickListener { _, view, position ->
            val task = adapter.getItem(position) ?: return@setOnItemChildClickListener
            // Taps do nothing while the fragment is detached or hosted by any other activity.
            val host = activity as? VipCenterActivity ?: return@setOnItemChildClickListener
            // Progress 0 calls claimTaskReward and 2 calls goToTask, both with the guid; 1 opens
            // androidActionUrl. Progress 3, any other value, or a null guid or link does nothing.
            when (task.taskProgress) {
                0 -> task.taskGuid?.let { host.claimTaskReward(it) }
                1 -> task.androidActionUrl?.let { RouterWebHelper.openUrl(view.context, it) }
                2 -> task.taskGuid?.let { host.goToTask(it) }
            }
        }
    }
}
