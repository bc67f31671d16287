/*
 * Shows the wallet's top-entry grid icons in a RecyclerView and attaches at most one corner mark
 * per assignment pass. Corner marks come from `topEnterData`. `assignCornerMarks` gives the first
 * unshown mark to the first matching grid that has no mark yet, then refreshes that item.
 * `bindGridItem` then sizes the item, loads its icon, and draws the mark as a badge image or a
 * looping Lottie animation. Exposure and click events go to HiUBT. A click on a grid with a type-1
 * mark records the mark as shown, clears it, and calls `assignCornerMarks` again to hand out the
 * next one.
 */
package com.cytavel.userbundle.business.wallet.homev2.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.magiccube.utils.LottieHelper
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.userbundle.business.wallet.homev2.model.entity.CornerMarkDTo
import com.cytavel.userbundle.business.wallet.homev2.model.entity.GridData
import com.cytavel.userbundle.business.wallet.homev2.model.entity.TopEnterData
import com.cytavel.userbundle.business.wallet.homev2.util.isCornerMarkShown
import com.cytavel.userbundle.business.wallet.homev2.util.markCornerMarkShown
import com.cytavel.userbundle.business.wallet.homev2.view.WalletTopEnterView
import com.cytavel.userbundle.widget.SafeRatioImageView
import com.cytavel.userbundle.widget.SafeRatioLottieView

class WalletTopEnterAdapter : BaseQuickAdapter<GridData, BaseViewHolder>(R.layout.user_wallet_dsl_topenter_item) {
    /**
     * Holds the pending corner marks and the `isExpose` flag; it must be set before binding or
     * assigning marks, because both dereference it with `!!`.
     */
    var topEnterData: TopEnterData? = null
    /**
     * Receives the grid's `deepLink` whenever an item is clicked.
     */
    var clickListener: WalletTopEnterView.OnClickListener? = null
    var gridIndex: Int = 0
    var rowIndex: Int = 0
    // item宽占满宽度比例5:1
    var widthRatio = 5f

    /**
     * Downloads a Lottie composition from the URL, using `LottieHelper`'s cache key, and plays it
     * in an endless loop once loaded. It returns the task, or null when the URL is null or
     * building the task throws.
     */
    fun loadLottieTask(view: LottieAnimationView, cornerMarkUrl: String?): LottieTask<LottieComposition>? {
        try {
            return cornerMarkUrl?.let {
                val task = LottieCompositionFactory.fromUrl(view.context, it, LottieHelper.getCacheKey(it))
                task.addListener { result ->
                    view.setComposition(result)
                    // A repeat count of -1 is Lottie's infinite-repeat value, so the corner
                    // animation never stops on its own.
                    view?.repeatCount = -1
                    view.playAnimation()
                }
                view.setFailureListener {
                    it.printStackTrace()
                }
                task.addFailureListener {
                    it.printStackTrace()
                }

                task
            }
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
        return null
    }

    /**
     * Picks the icon by priority: middle, then little, then big. For example, an empty `midImg`
     * with `littleImg` "a" yields "a". `bigImg` is returned even if it is empty.
     */
    fun getGridImageUrl(data: GridData): String? {
        return when {
            !TextUtils.isEmpty(data.midImg) -> data.midImg
            !TextUtils.isEmpty(data.littleImg) -> data.littleImg
            else -> data.bigImg
        }
    }

    /**
     * `business_order` is 1-based, so adapter position 0 is reported as 1. Corner fields are added
     * only when a mark is attached, with -1 standing in for a null `resourceType`.
     */
    fun reportExpose(position: Int, gridName: String?, cornerDTo: CornerMarkDTo?) {
        val ubtEvent = ExposeEvent("platform", "app_wallet_new", "platform_icon", "platform_icon",1)
        ubtEvent.putBusinessInfo("business_order", position + 1)
        ubtEvent.putBusinessInfo("business_type", gridName ?: "")
        if (cornerDTo != null) {
            ubtEvent.putBusinessInfo("cornerName", cornerDTo.guid ?: "")
            ubtEvent.putBusinessInfo("cornerType", cornerDTo.resourceType ?: -1)
        }
        HiUBT.getInstance().track(ubtEvent)
    }

    fun reset() {
    }

    /**
     * 赋值新样式
     */
    fun assignCornerMarks(context: Context) {
        // Returns when there are no marks. The `!!` means this throws if `topEnterData` was never
        // set.
        val cornerM = topEnterData!!.cornerMark ?: return
        if (cornerM.isEmpty()) return
        //设置只允许generate一个红点
        val cornerIterator = cornerM.iterator()
        // The label lets marks already recorded as shown (persisted by `guid` through
        // `isCornerMarkShown`) be skipped.
        exit@
        while (cornerIterator.hasNext()) {
            val cornerMarkDTo = cornerIterator.next()
            val gridGuid = cornerMarkDTo.gridGuid
            if (isCornerMarkShown(context, cornerMarkDTo.guid)) {
                continue@exit
            }
            val gridDataIterator = mData.iterator()
            // Matches the grid `guid` exactly (case-sensitive) and ignores grids that already
            // carry a mark, so one grid never holds two.
            val avaliableGrid = gridDataIterator.asSequence().find { grid ->
                grid.guid.equals(gridGuid, ignoreCase = false) && grid.localCornerMarkDTo == null
            }
            avaliableGrid?.let {_gridData ->
                _gridData.localCornerMarkDTo = cornerMarkDTo
                // Relies on `position` having been stored during an earlier bind; a grid that was
                // never bound still has its default position.
                notifyItemChanged(_gridData.position)
                // Removes the handed-out mark from the pending list, and the return stops after
                // one assignment. For example, with marks [A, B], if A matches free grid 2, grid 2
                // gets A and the list becomes [B]. If A matches no free grid, B is tried instead.
                topEnterData!!.cornerMark = cornerM.minus(cornerMarkDTo)//达成一次标记
                return
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: GridData?) {
        bindGridItem(helper, item)
    }

    protected fun bindGridItem(helper: BaseViewHolder?, item: GridData?) {
        item ?: return
        helper?.also {
            with(item) {
                // Stores the adapter position on the item so that `assignCornerMarks` and the
                // click handler can find and refresh it later.
                position = it.adapterPosition
                val index = it.adapterPosition 
                // Exposure is reported on every bind while `isExpose` is true, so scrolling an
                // item back into view reports it again.
                if (topEnterData?.isExpose!!) {
                    reportExpose(index, gridName, localCornerMarkDTo)
                }
                val rootView = it.getView<RelativeLayout>(R.id.rootRl)

                val params = rootView.layoutParams
                // With more than five items, each takes 18% of the usable width so the row
                // scrolls; otherwise the width is divided by `widthRatio`. For example, a 1080px
                // screen minus 72px (24dp at 3x) gives 1008, so the full width is 201 and the
                // compact width is 181.
                params.width = if (itemCount > 5) getCompactItemWidth() else getFullItemWidth()
                val layoutParams = params as RecyclerView.LayoutParams

                if (it.adapterPosition == 0 && itemCount > 5) {
                    layoutParams.setMargins(
                        mContext.resources.getDimensionPixelSize(R.dimen.padding_2),
                        0,
                        0,
                        0
                    )
                }
                layoutParams.setMargins(0,0,0,0)
                // With more than five items, the last one gets a right margin so the scrolled row
                // does not end flush against the edge.
                if (it.adapterPosition == itemCount-1 && itemCount > 5) {
                    layoutParams.setMargins(
                        0,
                        0,
                        mContext.resources.getDimensionPixelSize(R.dimen.padding_19),
                        0
                    )
                }
                rootView.layoutParams = params
                it.itemView.apply {
                    findViewById<TextView>(R.id.topTv).text = gridName
                    // Only type-1 marks are consumed on click: the mark is persisted as shown,
                    // cleared, its badge is hidden, and the next pending mark is assigned. Other
                    // mark types stay on the grid.
                    setOnClickListener {
                        clickListener?.gotoWeb(deepLink)
                        localCornerMarkDTo?.let {
                            if (localCornerMarkDTo?.resourceType == 1) {
                                //清空数据
                                markCornerMarkShown(context, localCornerMarkDTo?.guid)
                                localCornerMarkDTo = null
                                // Writes the modified item back into the adapter's list at its
                                // stored position.
                                data[position] = this@with
                                // 设置角标图片为GONE
                                helper.getView<ImageView>(R.id.badgeIv)?.visibility = View.GONE
                                //重新分配剩余角标
                                assignCornerMarks(context)
                            }
                        }
                        // Runs after any clearing, so a click that consumed a type-1 mark is
                        // reported without corner fields.
                        reportClick(helper.adapterPosition, gridName, localCornerMarkDTo)
                    }

                    val mid = getGridImageUrl(this@with)
                    val gridIv = findViewById<SafeRatioImageView>(R.id.topIv)
                    val topLottieView = findViewById<SafeRatioLottieView>(R.id.topLottieView)
                    // Resets the view to a plain icon with no badge or animation, because recycled
                    // holders may still show a previous item's mark.
                    gridIv.visibility = View.VISIBLE
                    topLottieView.visibility = View.GONE
                    val cornerIv = helper.getView<ImageView>(R.id.badgeIv)?.apply {
                        visibility = View.GONE
                    }
                    ImageLoaderManager.loadImageToView(mid, gridIv)
                    //依据文案布局转换
                    localCornerMarkDTo?.apply {
                        if (resourceType == 1) {
                            cornerIv?.apply {
                                visibility = View.VISIBLE
                                ImageLoaderManager.loadImageByKey(cornerMarkUrl, this)
                            }
                        }
                        //角标文案
                        if (resourceType == 2) {
                            cornerIv?.apply {
                                visibility = View.VISIBLE
                                ImageLoaderManager.loadImageByKey(cornerMarkUrl, this)
                            }
                        }
                        //动效数据
                        if (resourceType == 3) {
                            updateCornerMarkView(this, topLottieView, gridIv)
                        }
                        //暂不处理
                        if (resourceType == 4) {
                        }
                    }?:run {
                        cornerIv?.apply {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the animation in place of the icon only when the mark is type 3 and has a URL;
     * otherwise the icon is restored. Any running animation is cancelled before the new one loads.
     */
    fun updateCornerMarkView(item: CornerMarkDTo, lottieView: SafeRatioLottieView, topIv: SafeRatioImageView) {
        topIv.apply {
            if (TextUtils.isEmpty(item.cornerMarkUrl) || item.resourceType != 3) {
               visibility = View.VISIBLE
                lottieView.visibility = View.GONE
            } else {
                visibility = View.GONE
                lottieView.visibility = View.VISIBLE
                lottieView.cancelAnimation()
                loadLottieTask(lottieView, item.cornerMarkUrl)
            }
        }
    }

    /**
     * Sends the same fields as `reportExpose`, except that `gridName` is passed through even when
     * it is null.
     */
    fun reportClick(position: Int, gridName: String?, cornerDTo: CornerMarkDTo?) {
        val ubtEvent = ClickButtonEvent("platform", "app_wallet_new", "platform_icon")
        ubtEvent.putBusinessInfo("business_order", position + 1)
        ubtEvent.putBusinessInfo("business_type", gridName)
        if (cornerDTo != null) {
            ubtEvent.putBusinessInfo("cornerName", cornerDTo.guid ?: "")
            ubtEvent.putBusinessInfo("cornerType", cornerDTo.resourceType ?: -1)
        }
        HiUBT.getInstance().track(ubtEvent)
    }

    fun getFullItemWidth(): Int {
        // The context must be an Activity for this cast to succeed. 24dp is subtracted from the
        // screen width before it is split among items.
        return ((DeviceUtil.getScreenWidth(mContext as Activity) - DeviceUtil.dp2px(mContext, 24f)) / widthRatio).toInt()
    }

    fun getCompactItemWidth(): Int {
        return ((DeviceUtil.getScreenWidth(mContext as Activity) - DeviceUtil.dp2px(mContext, 24f)) * 0.18f).toInt()
    }

    /**
     * Counts only the data list, so any header or footer views are not included in the count.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }
}
