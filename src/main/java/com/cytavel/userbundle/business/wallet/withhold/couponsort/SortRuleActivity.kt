/*
 * Shows a coupon sort screen with an on/off switch and a drag-to-reorder list of rules. The switch
 * and the list are filled from SortRuleViewModel's sortRuleLiveData after a load is started in a
 * coroutine. When the user leaves, the switch state and the adapter's rule types are sent back
 * only if either was changed.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter.MyItemTouchHelperCallBack
import com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter.OnStartDragListener
import com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter.SortRuleAdapter
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.SortRuleViewModel
import kotlinx.android.synthetic.main.user_activity_coupon_sort_rule.*
import kotlinx.coroutines.launch

class SortRuleActivity : BaseBackActivity(), OnStartDragListener {

    override fun getContentView() = R.layout.user_activity_coupon_sort_rule

    override fun getTopBarResid() = R.id.topBar

    companion object{
        @JvmStatic
        fun start(context: Context){
            val intent = Intent(context, SortRuleActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var sortRuleViewModel : SortRuleViewModel
    private lateinit var adapter: SortRuleAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set by the switch listener. Together with the adapter's orderChanged, it decides whether
     * leaving the screen triggers a save.
     */
    private var switchChanged: Boolean = false

    fun onEmptyHook() {

    }

    override fun isTintStatusBar() = true

    override fun init() {
        super.init()
        // The top bar's left button saves before closing instead of just closing.
        topBar.setOnLeftClickListener {
            updateSortRule()
        }

        operateSwitch.setOnCheckedChangeListener { button, isChecked ->
            showSwitchState(isChecked)
            switchChanged = true
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SortRuleAdapter(this)

        recyclerView.adapter = adapter
        // The callback receives the adapter, which implements ItemTouchMoveListener and reorders
        // its rules in onItemMove.
        itemTouchHelper = ItemTouchHelper(MyItemTouchHelperCallBack(adapter))
        itemTouchHelper.attachToRecyclerView(recyclerView)

        sortRuleViewModel = ViewModelProviders.of(this).get(SortRuleViewModel::class.java)

        coroutine.launch {
            sortRuleViewModel.getSortRuleBean()
        }

        // A null value is ignored. Otherwise the switch follows useExpiringPriority and the list
        // is replaced by orderingRuleList.
        sortRuleViewModel.sortRuleLiveData.observe(this, Observer {
            if (it != null) {
                showSwitchState(it.useExpiringPriority)
                adapter.updateRules(it.orderingRuleList)
            }
        })
    }

    /**
     * Keeps the title colour, the tip text and the switch in step with one state. It is called
     * both from the switch listener and when data arrives.
     */
    private fun showSwitchState(isChecked: Boolean) {
        if(isChecked) {
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333))
            tv_tips.text = getString(R.string.user_str_setting_coupon_sort_rule0_open_msg)
        } else {
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.text_color_999999))
            tv_tips.text = getString(R.string.user_str_setting_coupon_sort_rule0_close_msg)
        }
        operateSwitch.isChecked = isChecked
    }

    /**
     * Relies on itemTouchHelper, which is lateinit, so it must not be called before init has run.
     */
    override fun startItemDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    /**
     * The screen is finished in every case. If something changed, the save runs between
     * showLoading and hideLoading inside the coroutine, using the rule types as they stand in the
     * adapter at that moment.
     */
    private fun updateSortRule() {
        coroutine.launch {
            // Nothing to save when neither the switch nor the order was touched
            if (!switchChanged && !adapter.orderChanged) {
                finish()
                return@launch
            }
            showLoading()
            sortRuleViewModel.upDateSortRule(operateSwitch.isChecked, adapter.getRuleTypes())
            hideLoading()
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        updateSortRule()
    }

}
