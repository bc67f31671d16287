/*
 * Holds the sort rules shown in the list, binds each rule's info as its title, and reorders them
 * as rows are dragged. A tip on the first row stays visible until the first move; after that, a
 * flag stored through SPHandle keeps it hidden.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.entity.SortRule
import kotlinx.android.synthetic.main.user_item_setting_sort_rule.view.*
import java.util.Collections

class SortRuleAdapter : RecyclerView.Adapter<SortRuleAdapter.SortRuleViewHolder>, ItemTouchMoveListener {

    var context : Context
    /**
     * Points at the tip view of the row last bound at position 0, so onItemMove can hide it at
     * once.
     */
    private var tipsView: View? = null

    private val rules = arrayListOf<SortRule>()

    var orderChanged : Boolean = false

    constructor(context: Context) : super() {
        this.context = context
    }

    // Remembers that the drag tip was dismissed, so it is not shown again
    private fun setTipsDismissed() = SPHandle.getInstance(context, "sp_user_coupon_sort_rule_tips")
            .putBoolean("key_sp_user_coupon_sort_rule_tips", true)

    private fun isTipsDismissed() = SPHandle.getInstance(context, "sp_user_coupon_sort_rule_tips")
            .getBoolean("key_sp_user_coupon_sort_rule_tips")

    /**
     * A null list leaves the current rules in place. Otherwise the list is replaced wholesale and
     * all rows are redrawn.
     */
    fun updateRules(rules: List<SortRule>?) = rules?.let {
        this.rules.clear()
        this.rules.addAll(rules)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewparent: ViewGroup, viewType: Int): SortRuleViewHolder {
        return SortRuleViewHolder(LayoutInflater.from(context).inflate(R.layout.user_item_setting_sort_rule,
                viewparent,false))
    }

    override fun onBindViewHolder(viewholder: SortRuleViewHolder, position: Int) {
        viewholder.itemView.titleView.text = rules[position].info
        if (position == 0) {
            tipsView = viewholder.itemView.tipsView
            tipsView!!.visibility = if (!isTipsDismissed()) View.VISIBLE else View.GONE
        } else {
            viewholder.itemView.tipsView.visibility = View.GONE
        }
    }

    /**
     * Swaps only the two given positions: with types [1, 2, 3], a move from 0 to 2 gives [3, 2,
     * 1]. Every move stores the tip flag again and sets orderChanged.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        setTipsDismissed()
        tipsView?.visibility = View.GONE
        Collections.swap(rules, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        orderChanged = true
        return false
    }

    /**
     * Maps each rule to its type in list order, so rules with types 3, 1, 2 yield [3, 1, 2].
     */
    fun getRuleTypes(): List<Int> = ArrayList<Int>().apply { rules.forEach { this.addAll(listOf(it.type)) } }



    override fun getItemCount(): Int {
        return rules.size
    }

    class SortRuleViewHolder(view : View) : RecyclerView.ViewHolder(view){

    }
}
