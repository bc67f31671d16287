/*
 * Binds each NewAwardBean to a gift card row, showing a title, a subtitle with an optional
 * quantity suffix, and a "use" button. BaseQuickAdapter calls convert for every row, and convert
 * passes the work to bindGiftCard. The button's visibility comes from a flag shared by all rows,
 * which updateData sets just before it replaces the list. The button's text, background and arrow
 * depend on whether that item's offer was already used.
 */
package com.cytavel.advertbundle.ads.homepage.giftcard.adapter

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.advertbundle.ads.homepage.giftcard.model.entity.NewAwardBean
import com.cytavel.majia.R

class NewGiftAdapter :
    BaseQuickAdapter<NewAwardBean, BaseViewHolder>(R.layout.ad_item_gift_recyclerview) {

    /**
     * Read on every bind and applied to all rows alike; only updateData changes it.
     */
    private var showUseButton = false

    /**
     * Loaded once on first use and shared by every row, so each bind sets bounds on the same
     * instance.
     */
    val arrowDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(mContext, R.drawable.ad_home_new_gift_use_arrow)
    }

    protected fun bindGiftCard(helper: BaseViewHolder, bean: NewAwardBean?) {
        bean?.let { giftCard ->
            helper.itemView.findViewById<AppCompatTextView>(R.id.cardTitleView).text =
                giftCard.comments

            helper.itemView.findViewById<AppCompatTextView>(R.id.cardSubtitleView).text =
                if (giftCard.amount > 1) {
                    giftCard.propertyName + "x" + giftCard.amount
                } else{
                    giftCard.propertyName
                }

            helper.itemView.findViewById<AppCompatTextView>(R.id.tvGoToUseView).apply {
                visibility = if (showUseButton) View.VISIBLE else View.GONE
                // The used branch clears the background and arrow because the holder may be
                // recycled from an unused row that set them.
                if (giftCard.offerUsed) {
                    text = mContext.getText(R.string.ad_str_goto_used)
                    background = null
                    setCompoundDrawables(null, null, null, null)
                } else {
                    text = mContext.getText(R.string.ad_str_goto_use)
                    background =
                        ContextCompat.getDrawable(mContext, R.drawable.ad_shape_bg_goto_use_radius_2)
                    // setCompoundDrawables draws only within explicit bounds, so the arrow is
                    // sized to its own minimum dimensions.
                    arrowDrawable?.setBounds(
                        0,
                        0,
                        arrowDrawable?.minimumWidth ?: 0,
                        arrowDrawable?.minimumHeight ?: 0
                    )
                    setCompoundDrawables(null, null, arrowDrawable, null)
                }
            }
        }
    }

    fun updateData(showUseButton: Boolean, data: Collection<NewAwardBean>) {
        // Stored before replaceData rebinds the rows, so every new row reads the new flag.
        this.showUseButton = showUseButton
        replaceData(data)
    }

    public override fun convert(holder: BaseViewHolder, item: NewAwardBean?) = bindGiftCard(holder, item)
}
