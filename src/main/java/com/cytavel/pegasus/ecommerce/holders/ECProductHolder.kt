/*
 * Binds one ECActivityProduct to a product card in a RecyclerView: it loads the cover through a
 * per-holder URL replacer and a rounded image strategy, then fills in an optional promo tag, a
 * bold name, a styled current price and a struck-through original price. bind must run on every
 * reuse, since it resets each view's content, the visibilities it toggles and the click listener
 * for the current item. A click reports the item and its adapter position to the optional
 * listener, then opens the item's detail page URL.
 */
package com.cytavel.pegasus.ecommerce.holders

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadWithStrategy
import com.cytavel.magiccube.parser.spans.LineThroughSpan
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.ECProductListAdapter
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.ECActivityProduct
import com.cytavel.pegasus.ecommerce.utils.CustomTypefaceSpan
import com.cytavel.pegasus.ecommerce.utils.FakeBoldSpan
import com.cytavel.pegasus.ecommerce.utils.TypefaceUtils
import com.cytavel.pegasus.ecommerce.utils.formatPrice
import com.cytavel.pegasus.ecommerce.utils.strategy.IImageUrlReplacer
import com.cytavel.pegasus.ecommerce.utils.strategy.ImageUrlReplacerFactory
import com.makeramen.roundedimageview.RoundedImageView

class ECProductHolder(view: View) : RecyclerView.ViewHolder(view) {

    // 统一管理 ImageStrategy
    private val imageStrategy: ImageStrategy = ImageStrategy.Builder().radius(8.toPxFromInt).build()


    // 统一管理 ImageUrlReplacer
    private val imageUrlReplacer by lazy {
        ImageUrlReplacerFactory.createReplacer(itemView.context)
    }

    private fun handleItemClick(
        listener: ECProductListAdapter.OnProductListClickListener?,
        item: ECActivityProduct,
        holder: ECProductHolder,
        view: View?
    ) {
        // adapterPosition can be RecyclerView.NO_POSITION if the item was removed before the
        // click, and the page opens even when listener is null.
        listener?.onProductClick(item, holder.adapterPosition)
        WebStarter.with(holder.itemView.context).url(item.detailPageUrl).start()
    }

    fun bind(item: ECActivityProduct, listener: ECProductListAdapter.OnProductListClickListener?) {
        val imageView = itemView.findViewById<RoundedImageView>(R.id.ivCover)
        imageView.apply {
            val replacer: IImageUrlReplacer = imageUrlReplacer
            replacer.measure(imageView)
            loadWithStrategy(this, replacer.transformUrl(item.productUrl), imageStrategy)
        }

        // 设置标签
        if (item.promoTag.isNullOrBlank()) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTag).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.tvTag).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tvTag).text = item.promoTag
        }

        // 设置商品名称
        val commodityName = item.productName ?: ""
        itemView.findViewById<AppCompatTextView>(R.id.tvName).apply {
            val spannableName = SpannableString(commodityName)
            spannableName.setSpan(
                FakeBoldSpan(),
                0,
                commodityName.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = spannableName
        }

        // 使用 RecyclerView.ViewHolder 的标准点击监听
        itemView.setOnClickListener { handleItemClick(listener, item, this, it) }

        // 设置现价
        val priceText = item.salePrice.toPriceText()
        itemView.findViewById<AppCompatTextView>(R.id.tvCurrentPrice).apply {
            val spannablePrice = SpannableString(priceText)
            spannablePrice.setSpan(
                AbsoluteSizeSpan(12, true),
                0,
                1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannablePrice.setSpan(
                AbsoluteSizeSpan(18, true),
                1,
                priceText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            val typeface = TypefaceUtils.loadTypeface(itemView.context, "DINAlternate")
            spannablePrice.setSpan(
                CustomTypefaceSpan(typeface),
                1,
                priceText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            text = spannablePrice
        }

        // 如果有原价，单独设置原价
        if (item.originalPrice != null && !(item.originalPrice!! <= 0.0)) {
            val originalPriceText = item.originalPrice.toPriceText()
            itemView.findViewById<AppCompatTextView>(R.id.tvOriginPrice).apply {
                val spannableOriginalPrice = SpannableString(originalPriceText)
                spannableOriginalPrice.setSpan(
                    AbsoluteSizeSpan(11, true),
                    0,
                    originalPriceText.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableOriginalPrice.setSpan(
                    LineThroughSpan(),
                    0,
                    originalPriceText.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                text = spannableOriginalPrice
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.tvOriginPrice).visibility = View.GONE
        }
    }

    /**
     * The nullable receiver is passed as is to formatPrice, and the result always starts with ¥.
     */
    private fun Double?.toPriceText(): String = "¥${formatPrice(this)}"
}
