/*
 * Shows a horizontal row of wallet entry tools in a card, and attaches unread corner marks to
 * those tools before handing them to WalletTopEnterAdapter. The constructor inflates the card and
 * wires the adapter and a horizontal layout manager into its RecyclerView. setClickListener
 * forwards the listener to the adapter. setData matches marks to tools, then pushes the tool list
 * and the whole TopEnterData into the adapter, whose stored copy later calls compare against.
 */
package com.cytavel.userbundle.business.wallet.homev2.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.homev2.adapter.WalletTopEnterAdapter
import com.cytavel.userbundle.business.wallet.homev2.model.entity.CornerMarkDTo
import com.cytavel.userbundle.business.wallet.homev2.model.entity.TopEnterData
import com.cytavel.userbundle.business.wallet.homev2.util.isCornerMarkShown

class WalletTopEnterView: LinearLayout {

    private lateinit var topEnterData: TopEnterData
    private var topEnterAdapter: WalletTopEnterAdapter? = null
    private var onClickListener: OnClickListener? = null
    interface OnClickListener {
        fun gotoWeb(url: String)
    }

    /**
     * Only the attribute-based constructors exist, so this view is built from XML or with an
     * AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.user_wallet_dsl_topenter_card, this)
        topEnterAdapter = WalletTopEnterAdapter()
        findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv).isFocusable = false

        if(Build.VERSION.SDK_INT >= 26) {
            findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv).setFocusable(View.NOT_FOCUSABLE)
        }
        findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv).scrollToPosition(0)

        val recyclerView = findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = topEnterAdapter

    }

    fun setClickListener(onClickListener: OnClickListener){
        this.onClickListener = onClickListener
        topEnterAdapter?.clickListener = onClickListener
    }

    /**
     * Null data is ignored, and the list already shown stays as it is.
     */
    fun setData(data:TopEnterData?){
        if(null == data)return

        topEnterData = data

        // Matching is skipped when the adapter already holds equal data, so setting the same data
        // again changes nothing.
        if(topEnterAdapter?.topEnterData != topEnterData)
        {
            val toolList = data.tool
            var cornerMarkList:List<CornerMarkDTo>? = null

            if(null != data.cornerMark)
                cornerMarkList = data.cornerMark

            if(toolList != null && cornerMarkList != null && cornerMarkList.size > 0) {
                var index = 0
                val iterator = cornerMarkList.iterator()
                // The loop walks the iterator of the original list, and minus only builds new
                // lists into cornerMarkList, so dropping marks does not disturb iteration. Each
                // mark goes to the first tool that has no mark yet and whose guid contains the
                // mark's gridGuid, until cornerMarkMaxShowNum marks are placed. For example, with
                // a max of 2 and three unread matching marks, the third mark stays in
                // cornerMarkList.
                loop@for (sp in iterator) {
                    if (isCornerMarkShown(context, sp.guid)) {//标志已读不加入列表
                        cornerMarkList = cornerMarkList?.minus(sp)
                        continue
                    }
                    for (tool in toolList) {
                        if (tool.localCornerMarkDTo == null && tool.guid.contains(sp.gridGuid) && index < data.cornerMarkMaxShowNum) {
                            tool.localCornerMarkDTo = sp
                            cornerMarkList = cornerMarkList?.minus(sp)
                            ++index
                            continue@loop
                        }
                    }
                }
            }
            // Marks that are read or placed are gone from data.cornerMark, and only unread,
            // unplaced ones remain.
            data.tool = toolList
            data.cornerMark = cornerMarkList

            topEnterAdapter?.setNewData(data.tool)
            topEnterAdapter?.topEnterData = data
        }
    }
}
