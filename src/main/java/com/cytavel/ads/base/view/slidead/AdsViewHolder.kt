/*
 * Holds one template-backed ad item and, on each bind, sizes it from the parent list's measured
 * height. The adapter chains margin, ratio and listener setters before bindData, and bindData
 * reads those values. Binding also wires the row click and the template's inner click to the
 * adapter listener. It then hands the creative to the holder creator for rendering.
 */
package com.cytavel.ads.base.view.slidead

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.logd
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.ads.widget.IOnTemplateClickListener

class AdsViewHolder(
    private val container: ViewGroup,
    private val template: ITemplate,
    private val holderCreator: HolderCreator,
    private val feedbackInterface: FeedbackInterface?,
    private val adContainerHandler : IOnAdContainerHandler?
) : RecyclerView.ViewHolder(template.view) {

    private var mHorizontalMargin = 0
    private var mOnAdapterItemListener: AdsRecyclerViewAdapter.OnAdapterItemListener? = null
    private var mItemRatio = 0f


    fun bindOnAdapterItemListener(listener: AdsRecyclerViewAdapter.OnAdapterItemListener?): AdsViewHolder {
        mOnAdapterItemListener = listener
        return this
    }

    fun bindHorizontalMargin(leftMargin: Int): AdsViewHolder {
        mHorizontalMargin = leftMargin
        return this
    }


    fun bindItemRatio(dimensionRatio: Float): AdsViewHolder {
        mItemRatio = dimensionRatio
        return this
    }

    fun bindData(data: HBAdCreativeBean) {
        // New params are created only when the item view lacks RecyclerView params. Otherwise the
        // existing object is changed in place.
        val params = if (itemView.layoutParams !is RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            itemView.layoutParams as RecyclerView.LayoutParams
        }
        // A ratio of 0 or less falls back to a square item. The fallback is stored, so it persists
        // for later binds.
        if (mItemRatio <= 0) {
            mItemRatio = 1f
        }
        params.apply {
            // Width is the container height times the ratio, rounded. For example, a height of 300
            // and ratio 1.5 give 450.5, which becomes 450. If the container has not been measured
            // yet, both sizes are 0.
            height = container.measuredHeight
            width= (container.measuredHeight * mItemRatio + 0.5f).toInt()
            // Only the first position gets no start margin, so the margin appears as the gap
            // between neighbouring items.
            marginStart = if (adapterPosition == 0) 0 else mHorizontalMargin
        }


        // When the same params object was changed in place, reassigning it is skipped, so
        // requestLayout is needed for the new sizes to apply.
        if (itemView.layoutParams != params) {
            itemView.layoutParams = params
        } else {
            itemView.requestLayout()
        }

        // The listener is replaced on every bind, and it reads adapterPosition at click time
        // rather than at bind time.
        itemView.setOnClickListener {
            try {
                mOnAdapterItemListener?.onItemClick(itemView, adapterPosition, data)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        template.setOnOnTemplateClickListener(object :IOnTemplateClickListener{
            override fun onTemplateInnerClick() {
                logd("onTemplateInnerClick")
                mOnAdapterItemListener?.onTemplateInnerClick()
            }
        })

        // The position passed here is the one current at bind time.
        holderCreator.bindTemplateData(itemView.context,template,data,adapterPosition,feedbackInterface, adContainerHandler)
    }


}
