/*
 * Adapts a list of ad creatives to view holders built from templates, one view type per template
 * id. A holder creator supplied with the list makes each template, and rows without one get an
 * unknown holder. Settings passed through the chained setters are applied to each holder on bind,
 * except the corner helper, which is applied once when a holder is created. Removal deletes the
 * bean from the same list object the caller passed in and notifies only that one position.
 */
package com.cytavel.ads.base.view.slidead

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.widget.IOnAdContainerHandler

class AdsRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var adSourceBean : HBAdSourcesBean? = null
    private var mFeedbackInterface : FeedbackInterface? = null
    private var mOnAdapterItemListener: OnAdapterItemListener? = null
    private var mOnAdContainerHandler : IOnAdContainerHandler? = null

    private var mHorizontalMargin = 0
    private var mItemRatio = 0f
    private var mItemRoundHelper: HBItemRoudHelper? = null
    private var mDataList: List<HBAdCreativeBean>? = null
    private var holderCreator: HolderCreator? = null


    override fun getItemCount(): Int {
        // The adapter reports zero items until setDataList has supplied a holder creator, even if
        // a list is present.
        return if (holderCreator == null) 0 else mDataList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null bean, a null or blank template id, or any exception while reading or parsing
        // yields INVALID_TYPE.
        try {
            val creativeBean = mDataList?.get(position)
            if (creativeBean == null) {
                return INVALID_TYPE
            }
            val id = creativeBean.templateId
            return if (id == null || id.isBlank()) INVALID_TYPE else TemplateType.parseItemViewType(id)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return INVALID_TYPE

    }

    fun hasDataList() : Boolean {
        return !mDataList.isNullOrEmpty()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDataList?.get(position) ?: return
        // Unknown holders are created without a template and are never bound.
        if (holder is AdsViewHolder) {
            holder.bindHorizontalMargin(mHorizontalMargin)
                .bindItemRatio(mItemRatio)
                .bindOnAdapterItemListener(mOnAdapterItemListener)
                .bindData(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When the creator is null or returns no template for this view type, an unknown holder is
        // used in its place.
        val template = holderCreator?.createTemplateWithItemViewType(parent.context,viewType)
        val viewHolder = if (template == null) {
            UnKnownViewHolder(parent.context)
        } else {
            // The corner helper is applied only at creation, so changing it later does not affect
            // holders that already exist.
            template.setItemRoundCorner(mItemRoundHelper)
            AdsViewHolder(parent, template, holderCreator!!,mFeedbackInterface,mOnAdContainerHandler)
        }
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            if (holder is AdsViewHolder) {
                // The position can be NO_POSITION (-1). In that case getOrNull passes a null bean
                // instead of throwing.
                val position = holder.adapterPosition
                val data = mDataList?.getOrNull(position)
                mOnAdapterItemListener?.onItemAttachToWindow(holder.itemView, position, data)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



    interface OnAdapterItemListener {
        fun onItemClick(v: View, index: Int, creativeBean: HBAdCreativeBean?)
        fun onItemAttachToWindow(view: View, adapterPosition: Int, creativeBean: HBAdCreativeBean?)
        fun onTemplateInnerClick()
    }


    fun setOnAdapterItemListener(listener: OnAdapterItemListener): AdsRecyclerViewAdapter {
        mOnAdapterItemListener = listener
        return this
    }

    /**
     * indexOf matches by equals and finds only the first occurrence. A bean that is not in the
     * list leaves everything unchanged.
     */
    fun removeItemData(creativeBean: HBAdCreativeBean) {
        if (mDataList.isNullOrEmpty()) {
            return
        }
        val dataList = mDataList
        val itemPosion = dataList!!.indexOf(creativeBean)
        if (itemPosion < 0 || itemPosion >= dataList.size) {
            return
        }

        // The removal changes the caller's own list object, because setDataList keeps the
        // reference rather than a copy.
        when (mDataList) {
            is ArrayList<HBAdCreativeBean> -> {
                (mDataList as ArrayList<HBAdCreativeBean>).removeAt(itemPosion)
            }
            is MutableList<HBAdCreativeBean> -> {
                // A read-only Java list passes this check too; its removeAt throws, and then
                // nothing is removed.
                try {
                    (mDataList  as MutableList<HBAdCreativeBean>).removeAt(itemPosion)
                } catch (e: UnsupportedOperationException) {
                    return
                }
            }
            else -> {
                return
            }
        }
        // Only the removed position is notified, so the holders left in place are not rebound by
        // this call and keep the start margin they were bound with.
        notifyItemRemoved(itemPosion)
    }



    /**
     * The list reference is replaced and every row is refreshed, including when the list is null,
     * which yields zero items.
     */
    fun setDataList(dataList: List<HBAdCreativeBean>?,holderCreator :HolderCreator) {
        mDataList = dataList
        this.holderCreator = holderCreator
        notifyDataSetChanged()
    }

    fun setAdSourceBean(sourceBean: HBAdSourcesBean?) {
        this.adSourceBean = sourceBean
    }

    fun setFeedbackInterface(feedbackInterface: FeedbackInterface): AdsRecyclerViewAdapter {
        this.mFeedbackInterface = feedbackInterface
        return this
    }

    fun setOnAdContainerHandler(adContainerHandler: IOnAdContainerHandler?): AdsRecyclerViewAdapter {
        this.mOnAdContainerHandler = adContainerHandler
        return this
    }

    fun setHorizontalMargin(leftMargin: Int): AdsRecyclerViewAdapter {
        mHorizontalMargin = leftMargin
        return this
    }

    fun setItemRatio(dimensionRatio: Float): AdsRecyclerViewAdapter {
        mItemRatio = dimensionRatio
        return this
    }

    fun setItemRoundCorner(itemRoundHelper: HBItemRoudHelper?): AdsRecyclerViewAdapter {
        mItemRoundHelper = itemRoundHelper
        return this
    }


    companion object {

        /**
         * This value marks rows whose bean or template id is unusable.
         */
        const val INVALID_TYPE = -0x1
    }
}
