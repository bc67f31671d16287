/*
 * Displays one brand-sale entry: the constructor inflates the sub-item layout and keeps its logo
 * image, discount text and title text views, and setData later fills them from a BrandSaleGood.
 * Entries with a discount show it in the DIN typeface under one title string. Entries with no
 * discount hide it and show a hint string as the title instead.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.exts.loadImage
import com.cytavel.pegasus.ecommerce.model.entity.BrandSaleGood
import com.cytavel.pegasus.ecommerce.utils.setDinTypeface

class ECommerceZoomBannerItemView @JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {


    private var saleBrandIv: ImageView? = null
    private var saleDiscountTv: TextView? = null
    private var saleDiscountTitle: AppCompatTextView? = null

    init {
        View.inflate(context, R.layout.ec_home_sale_sub_item_layout, this)

        saleBrandIv = findViewById(R.id.ec_sale_sub_item_iv)
        saleDiscountTv = findViewById(R.id.ec_sale_sub_item_discount)
        saleDiscountTitle = findViewById(R.id.ec_sale_sub_item_discount_text)
    }

    fun setData(data: BrandSaleGood?) {
        saleBrandIv?.loadImage(data?.brandLogoUrl)

        // True when data is null or its discount is null or empty, e.g. discount "" hides the
        // discount view and shows the hint title.
        if (data?.discount.isNullOrEmpty()) {
            saleDiscountTv?.visibility = View.GONE
            saleDiscountTitle?.text = context?.getString(R.string.ecommerce_sale_item_discount_hint)
        } else {
            // Visibility must be reset here because a recycled view may have been set to GONE by
            // an earlier entry without a discount.
            saleDiscountTv?.apply {
                visibility = View.VISIBLE
                text = data?.discount
                context?.let {
                    setDinTypeface(this, it)
                }
            }
            saleDiscountTitle?.text = context?.getString(R.string.ecommerce_sale_discount_text)
        }
    }

}
