/*
 * Shows a horizontal, non-reversed list of ad creatives whose height can be fixed by a
 * width-to-height ratio taken from the measured width. Callers set the holder creator, margin,
 * item ratio and corner helper first, then call setData, which copies those settings into the
 * adapter and hands it the list. Item clicks and item attachments come back from the adapter and
 * are forwarded to the two listener interfaces. When a removal leaves the adapter with no data,
 * the parent container is told the load failed.
 */
package com.cytavel.ads.base.view.slidead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.ads.widget.container.HBContainerAdView

class AdsRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr), FeedbackInterface, IOnAdContainerHandler {

    private val adsLayoutManager = HBLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val adsAdapter = AdsRecyclerViewAdapter()

    var parentContainer: BaseAdView? = null
    private var holderCreator: HolderCreator? = null
    private var adSourceBean : HBAdSourcesBean? = null

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemShowListener: OnItemShowListener? = null
    private var mHorizontalMargin = 0
    private var mContainerDimensionRatio : Float = 0f
    private var mItemDimensionRatio : Float = 0f
    private var mItemRoundHelper: HBItemRoudHelper? = null

    init {
        layoutManager = adsLayoutManager
        // With no item animator, removals from the adapter take effect without animation.
        itemAnimator = null
        isNestedScrollingEnabled = false
        isFocusableInTouchMode = false
        adapter = adsAdapter
        requestFocus()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var widthMeasureSpec = widthSpec
        var heightMeasureSpec = heightSpec

        // A ratio of 0 means no container ratio was set, and the parent's measure specs pass
        // through unchanged.
        if (mContainerDimensionRatio > 0) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, a width of
            // 1080 with ratio 2.0 gives 540.5, which becomes 540. Both specs are then forced to
            // EXACTLY.
            val heightSize = (widthSize.toFloat() / mContainerDimensionRatio.toFloat() + 0.5).toInt()
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    fun setAdSourceBean(sourceBean: HBAdSourcesBean?) {
        adSourceBean = sourceBean
        adsAdapter.setAdSourceBean(sourceBean)
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
       return adSourceBean
    }

    /**
     * A height of 0 or less is ignored, so the previous ratio stays in effect. For example, 16 and
     * 9 give a ratio of about 1.78.
     */
    fun setContainerRatio(width: Int, height: Int): AdsRecyclerView {
        if (height > 0) {
            mContainerDimensionRatio = width.toFloat() / height
        }
        return this
    }


    /**
     * The ratio is only passed to the adapter when setData runs. A value of 0 is left for the view
     * holder to treat as 1.
     */
    fun setItemRatio(width: Int, height: Int): AdsRecyclerView {
        if (height > 0) {
            mItemDimensionRatio = width.toFloat() / height
        }
        return this
    }

    fun setItemRoundCorner(itemRoundHelper: HBItemRoudHelper) {
        mItemRoundHelper = itemRoundHelper
    }

    /**
     * Failure code 1 and a fixed message are reported only when the parent is a container or
     * banner view. For any other parent, or null, nothing happens.
     */
    override fun processAllDetele() {
        when (parentContainer) {
            is HBContainerAdView -> {
                (parentContainer as HBContainerAdView).loadFail(1, "\u6570\u636e\u5df2\u6e05\u7a7a")
            }
            is HBBannerAdView -> {
                (parentContainer as HBBannerAdView).loadFail(1, "\u6570\u636e\u5df2\u6e05\u7a7a")
            }
        }
    }

    override fun removeAdCardItem(creativeBean: HBAdCreativeBean?) {
        // removeItem returns false once the list is empty, so removing the last ad reports the
        // load failure.
        if (!removeItem(creativeBean)) {
            processAllDetele()
        }
    }

    override fun removeItem(creativeBean: HBAdCreativeBean?): Boolean {
        // A null bean counts as data remaining, so nothing is removed and no failure is reported.
        if (creativeBean == null) {
            return true
        }
        adsAdapter.removeItemData(creativeBean)
        // The result reflects the list whether or not the bean was actually found and removed.
        return adsAdapter.hasDataList()
    }

    override fun feedbackPopDismiss() {
    }

    override fun feedbackBtnClick() {
    }

    /**
     * Margin, corner helper and item ratio are read here, so later setter calls take effect only
     * on the next setData. This throws a NullPointerException if setHolderCreator was never
     * called.
     */
    fun setData(list: List<HBAdCreativeBean>?) {
        adsAdapter
            .setFeedbackInterface(this)
            .setOnAdContainerHandler(this)
            .setHorizontalMargin(mHorizontalMargin)
            .setItemRoundCorner(
                mItemRoundHelper
            )
            .setItemRatio(mItemDimensionRatio)
            .setOnAdapterItemListener(object : AdsRecyclerViewAdapter.OnAdapterItemListener {
                override fun onItemClick(view: View, index: Int, creativeBean: HBAdCreativeBean?) {
                    // The third argument is the clicked view's tag, not the creative bean the
                    // adapter supplies.
                    mOnItemClickListener?.onItemClick(view, index, view.tag)
                }

                override fun onTemplateInnerClick() {

                }

                override fun onItemAttachToWindow(view: View, adapterPosition: Int, creativeBean: HBAdCreativeBean?) {
                    // This fires on every attach, so scrolling an item out and back reports the
                    // same index again.
                    mOnItemShowListener?.onItemShow(adapterPosition)
                }
            })
            .setDataList(list, holderCreator!!)
    }

    fun setHolderCreator(holderCreator: HolderCreator) {
        this.holderCreator = holderCreator
    }

    /**
     * The value becomes the start margin of every item except the one at position 0.
     */
    fun setHorizontalMargin(leftMargin: Int): AdsRecyclerView {
        mHorizontalMargin = leftMargin
        return this
    }


    interface OnItemClickListener {
        fun onItemClick(v: View, index: Int, url: Any?)
    }


    interface OnItemShowListener {
        fun onItemShow(index: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }


    fun setOnItemShowListener(listener: OnItemShowListener) {
        mOnItemShowListener = listener
    }
}
