/*
 * Backs the e-commerce home waterfall list by feeding entity cards into a RecyclerView through
 * HeaderBaseAdapter's list hooks. setData and appendData first rewrite each entity's cardType in
 * distributeCardType, then store the list, so the view types the RecyclerView later reads from
 * cardType are already final. onCreateListViewHolder asks ECommerceItemHolderFactory for a holder
 * and inflates a plain product card when it has no builder for that type. Plain cards are bound
 * here (exposure log, coupons, prices, title, image, click); every other holder is bound by the
 * factory. updateSenseKey sets the tracking values that those exposure and click logs send.
 */
package com.cytavel.pegasus.ecommerce.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.widget.HeaderBaseAdapter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.pegasus.ecommerce.adapter.items.ECommerceItemHolderFactory
import com.cytavel.pegasus.ecommerce.adapter.items.types.ECommerceBannerItemHolder
import com.cytavel.pegasus.ecommerce.adapter.items.types.ECommerceMSItemHolder
import com.cytavel.pegasus.ecommerce.adapter.items.types.ECommerceSaleItemHolder
import com.cytavel.pegasus.ecommerce.common.getSenseCode
import com.cytavel.pegasus.ecommerce.common.getWaterfallAppId
import com.cytavel.pegasus.ecommerce.common.getWaterfallBlockName
import com.cytavel.pegasus.ecommerce.common.getWaterfallItemName
import com.cytavel.pegasus.ecommerce.exts.loadCornerImage
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt
import com.cytavel.pegasus.ecommerce.utils.ECommerceCornerTransform
import com.cytavel.pegasus.ecommerce.utils.ECommerceTextUtils
import com.cytavel.pegasus.ecommerce.utils.ECommerceUrlUtils
import com.cytavel.pegasus.ecommerce.utils.parseIntOrZero
import com.cytavel.pegasus.ecommerce.view.RoundBackgroundColorSpan
import com.cytavel.publicbundle.logger.Logger

/*
 * 电商首页频道瀑布流列表适配器
 */
class ECommerceHomeAdapter(var parent: ViewGroup?, var context: Context?) : HeaderBaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * cardType strings from the data are parsed into these ints, so a card's "2" or "5" meets
     * TYPE_BANNER or TYPE_SALE_ITEM unless distributeCardType rewrites it first.
     */
    companion object {
        /**
         * 普通
         */
        const val TYPE_NORMAL = 0

        /**
         * 秒杀
         */
        const val TYPE_MS_ITEM = 1

        const val TYPE_BANNER = 2

        const val TYPE_FEATURE = 3

        const val TYPE_SALE_ITEM = 5

        const val TYPE_LIVE = 10

        /**
         * Upper bound for per-banner view types: ids are handed out from 10, so only 80 distinct
         * bannerIds (10 to 89) get their own type before the rest share TYPE_BANNER.
         */
        const val MAX_CARD_TYPE = 89

        const val STYLE_SINGLE = 1

        const val STYLE_DOUBLE = 2

        const val STYLE_TRIPLE = 3
    }

    /**
     * Kept so each click can derive its sense code and app id at the moment of the click, not at
     * bind time.
     */
    private var senseKey: String = ""
    private var items: MutableList<ECommerceEntity>? = ArrayList()
    private val cityCode: String = LocationManager.getInstance().getCity()
    /**
     * Maps each bannerId to its own view type; entries are never removed, so a bannerId keeps its
     * type across setData, appendData and clearData.
     */
    private val cardTypeIds: MutableMap<String, Int> = mutableMapOf<String, Int>()
    /**
     * Next view type to hand out in getViewTypeForKey; it only grows, so ids are not reused after
     * the list is cleared.
     */
    private var nextCardTypeId: Int = 10
    private var ubtSource = ""
    /**
     * Default tracking names, used until updateSenseKey replaces them with values derived from the
     * sense key.
     */
    private var ubtPage: String = "hellomall_apphome_waterfall"
    private var ubtItem: String = "hellomall_item"

    /**
     * The JvmName keeps this property's generated getter from clashing on the JVM with the private
     * getItemHolderFactory() function below.
     */
    @get:JvmName("lazyItemHolderFactory")
    private val itemHolderFactory: ECommerceItemHolderFactory by lazy {
        val factory = ECommerceItemHolderFactory()
        // Builders are registered only if parent is non-null when the factory is first used;
        // otherwise ms and sale cards get no builder and fall back to the plain card layout.
        parent?.let {
            factory.registerBuilder(TYPE_MS_ITEM, { ECommerceMSItemHolder.createViewHolder(it.context, it) })
            factory.registerBuilder(TYPE_SALE_ITEM, { ECommerceSaleItemHolder.create(it.context, it) })
        }
        factory
    }

    fun getItemType(position: Int): Int {
        // Same lookup as getListViewType: a null cardType counts as TYPE_NORMAL, and a non-numeric
        // cardType makes toInt throw, so cardType must hold digits or be null.
        return items!!.get(position).cardType?.toInt() ?: return TYPE_NORMAL
    }

    /**
     * Call before data is bound, because exposure and click logging read senseKey and the three
     * ubt fields as they are at that moment.
     */
    fun updateSenseKey(senseKey: String) {
        this.senseKey = senseKey
        itemHolderFactory.senseKey = senseKey
        ubtSource = getWaterfallAppId(senseKey)
        ubtPage = getWaterfallBlockName(senseKey)
        ubtItem = getWaterfallItemName(senseKey)
    }
    
    /**
     * Logs the "more" click and then opens the home web page built from source.
     */
    fun openMore(context: Context, source: String) {
        ECommerceHomeUbt.eCommerceHomeClickMore()
        WebStarter.with(context).url(ECommerceUrlUtils.buildHomeUrl(source)).start()
    }

    /**
     * Card types are rewritten before the items are swapped in, so any layout pass triggered by
     * notifyDataSetChanged already sees the final view types.
     */
    fun setData(newData: List<ECommerceEntity>) {
        distributeCardType(newData)
        items?.clear()
        items?.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * An empty list is ignored, so no refresh happens; otherwise the new entities get their card
     * types assigned and the whole list is refreshed.
     */
    fun appendData(newData: List<ECommerceEntity>) {
        if (newData.size > 0) {
            distributeCardType(newData)
            items?.addAll(newData)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        items?.clear()
        notifyDataSetChanged()
    }

    override fun getListItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getListViewType(position: Int): Int {
        return items!!.get(position).cardType?.toInt() ?: return TYPE_NORMAL
    }

    /**
     * Plain cards are bound here; any holder built by the factory is handed back to the factory
     * together with its entity.
     */
    override fun onBindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!!.get(position)
        if (holder is ECommerceHomeNormalItemHolder) {
            bindItem(holder, position, item)
        } else {
            getItemHolderFactory().bindHolder(holder, item)
        }
    }
    
    private fun bindItem(holder: ECommerceHomeNormalItemHolder, position: Int, entity: ECommerceEntity) {
        // The exposure flag lives on the entity, so rebinding the same object after a scroll logs
        // nothing; new entity objects from setData are logged again.
        if (!entity.hasExposed) {
            entity.hasExposed = true
            Logger.log("电商", "电商瀑布流bind_item的曝光滑动" + entity.itemName)
            val currentPosition = position
            ECommerceHomeUbt.eCommerceHomeExposeItem(currentPosition, getSenseCode(senseKey), entity, ubtSource, ubtPage, ubtItem)
        }
        
        // The title tag comes from the activity scene tag, or else from the first item label's
        // name; it stays empty when neither exists.
        var categoryType = entity.activityInfo?.activityDTO?.activitySceneConfigDTO?.sceneTag
        if (TextUtils.isEmpty(categoryType)) {
            if ((entity.itemLabels?.size ?: 0) > 0) {
                categoryType = entity.itemLabels?.get(0)?.labelName
            }
        }
        
        // 公共的渲染
        bindCoupon(holder, entity)
        bindPrices(holder, entity)
        bindTitle(holder, categoryType, entity.itemName)
        val picView = holder.itemView.findViewById<ImageView>(R.id.e_commerce_item_pic)
        picView.loadCornerImage(entity.listItemUrl, ECommerceCornerTransform.CornerType.TOP, 8.toPxFromInt())

        val currentPosition = position
        // position is captured at bind time, so the click log reports the position the card had
        // when it was last bound.
        holder.itemView.setOnClickListener { view ->
            com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt.eCommerceHomeClickItem(currentPosition, com.cytavel.pegasus.ecommerce.common.getSenseCode(senseKey), entity, ubtSource, ubtPage, ubtItem)
            WebStarter.with(holder.itemView.getContext()).url(ECommerceUrlUtils.buildProductDetailUrl(entity.skuId, entity.itemId, com.cytavel.pegasus.ecommerce.common.getSenseCode(senseKey), com.cytavel.pegasus.ecommerce.common.getWaterfallAppId(senseKey), entity.traceId)).start()
        }
    }
    
    private fun bindPrices(holder: ECommerceHomeNormalItemHolder, entity: ECommerceEntity) {
        val labelView = holder.itemView.findViewById<TextView>(R.id.e_commerce_preferential_price)
        val originPriceView = holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price)
        val priceView = holder.itemView.findViewById<TextView>(R.id.hotel_item_price)
        // With no price-type label the struck-through original price is shown when present; with a
        // label, the label is shown and the original price is hidden.
        if (entity.priceTypeLabel.isNullOrBlank()) {
            labelView.visibility = View.GONE
            
            if (entity.originalPrice == null) {
                originPriceView.setVisibility(View.GONE)
            } else {
                originPriceView.setVisibility(View.VISIBLE)
                val paint = originPriceView.getPaint()
                paint.isAntiAlias = true
                originPriceView.paintFlags = originPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                originPriceView.setVisibility(View.VISIBLE)
                var tempPrice: Any? = entity.originalPrice
                // Whole prices such as 99.0 go through parseIntOrZero; others such as 99.5 print
                // as they are, giving "¥99.5".
                if (tempPrice.toString().endsWith(".0")) {
                    tempPrice = parseIntOrZero(tempPrice.toString())
                }
                originPriceView.setText("¥${tempPrice}")
            }
        } else {
            originPriceView.setVisibility(View.GONE)
            labelView.visibility = View.VISIBLE
            labelView.text = entity.priceTypeLabel ?: ""
        }
        // The final price is always set, whatever branch ran above; a null finalPrice shows "0"
        // (see formatPrice).
        priceView.text = formatPrice(entity.finalPrice)
    }
    
    
    
    /**
     * 渲染标题
     */
    private fun bindTitle(holder: ECommerceHomeNormalItemHolder, categoryType: String?, itemName: String?) {
        // The category text is put in front of the item name and spans cover only its characters,
        // so a tag "Hot" with the name "Tea" styles indexes 0 to 3 of "HotTea".
        if (!TextUtils.isEmpty(categoryType)) {
            val invitationText: String = categoryType + (itemName ?: "")
            val spannableString = SpannableString(invitationText)
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at the tag's edges
            // does not take on the badge style.
            spannableString.setSpan(RoundBackgroundColorSpan(Color.parseColor("#ff8066"), Color.parseColor("#ffffff")), 0, categoryType?.length ?: 0, 33)
            // Draws the tag text at 0.7857 times the title's text size.
            spannableString.setSpan(RelativeSizeSpan(0.7857f), 0, categoryType?.length ?: 0, 33)
            holder.itemView.findViewById<TextView>(R.id.e_commerce_item_title).setText(spannableString)
        } else {
            holder.itemView.findViewById<TextView>(R.id.e_commerce_item_title).setText(itemName)
        }
    }
    
    /**
     * 渲染优惠券
     */
    private fun bindCoupons(holder: ECommerceHomeNormalItemHolder, couponDesc: List<String>?) {
        val context = holder.itemView.context ?: return
        // Without the coupon container the method just returns, leaving the card as it was.
        val couponContainer = holder.itemView.findViewById<LinearLayout>(R.id.e_commerce_item_coupon_linear) ?: return
        
        // A null or empty coupon list hides the whole row.
        if (couponDesc == null || couponDesc.isEmpty()) {
            couponContainer.visibility = View.GONE
            return
        }
        
        couponContainer.visibility = View.VISIBLE
        // Holders are recycled, so old coupon chips must be removed first or chips from earlier
        // items would pile up.
        couponContainer.removeAllViews()
        couponDesc.forEach {
            couponContainer.addView(createCouponView(context, it))
        }
    }
    
    /**
     * Builds one fixed-height, single-line coupon chip that is cut off with an ellipsis at the
     * end; chips sit side by side with a small end margin.
     */
    private fun createCouponView(context: Context, coupon: String): View {
        return TextView(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 16.toPxFromInt()).apply {
                marginEnd = 4.toPxFromInt()
            }
            text = coupon
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.ec_shape_radius_2_fff3f3)
            setPadding(6.toPxFromInt(), 0, 6.toPxFromInt(), 0)
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.hotel_text_color_ff4848))
            textSize = 11f
        }
    }
    
    /**
     * Turns a price into display text: null gives "0", a value ending in ".0" goes through
     * parseIntOrZero, and any other value such as 12.5 prints as "12.5".
     */
    private fun formatPrice(price: Double?): String {
        val salePrice = if (price != null && price.toString().endsWith(".0")) {
            parseIntOrZero(price.toString()).toString()
        } else {
            (price ?: 0).toString()
        }
        
        return salePrice
    }
    
    /**
     * The factory is asked first; a null result means no builder is registered for viewType, so
     * the plain card layout is inflated.
     */
    override fun onCreateListViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = getItemHolderFactory().createViewHolder(viewType)
        if (null != holder) {
            return holder
        }
        val itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ec_home_item_layout, parent, false)
        return ECommerceHomeNormalItemHolder(itemView)
    }
    
    /**
     * 普通的ITEM
     */
    inner class ECommerceHomeNormalItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    
    /**
     * Passes only the entity's couponDesc list on to bindCoupons.
     */
    private fun bindCoupon(holder: ECommerceHomeNormalItemHolder, entity: ECommerceEntity) {
        bindCoupons(holder, entity.couponDesc)
    }
    
    private fun bindSalePrice(holder: ECommerceHomeNormalItemHolder, entity: ECommerceEntity, priceText: String?, isSale: Boolean) {
        holder.itemView.findViewById<TextView>(R.id.hotel_item_price).setVisibility(View.VISIBLE)
        if (isSale && entity.activityInfo?.salePrice == null) {
            bindOriginPrice(holder, entity)
            return
        }
        if (isSale || entity.preferentialPrice != null) {
            holder.itemView.findViewById<TextView>(R.id.e_commerce_preferential_price).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.e_commerce_preferential_price).setText(ECommerceTextUtils.getPriceLabel(isSale, priceText, context))
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).setVisibility(View.GONE)
            holder.itemView.findViewById<TextView>(R.id.hotel_item_price).setText(formatPrice(if (isSale) entity.activityInfo?.salePrice else entity.preferentialPrice))
            return
        }
        bindOriginPrice(holder, entity)
    }
    
    /**
     * 显示原价
     */
    private fun bindOriginPrice(holder: ECommerceHomeNormalItemHolder, entity: ECommerceEntity) {
        holder.itemView.findViewById<TextView>(R.id.e_commerce_preferential_price).setVisibility(View.GONE)
        val price: Double = entity.salePrice ?: 0.0
        if (price > 0.0) {
            holder.itemView.findViewById<TextView>(R.id.hotel_item_price).setText(formatPrice(entity.salePrice))
        } else {
            holder.itemView.findViewById<TextView>(R.id.hotel_item_price).setVisibility(View.INVISIBLE)
        }
        val originalPrice: Double = entity.originalPrice ?: 0.0
        if (originalPrice > 0.0) {
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).setVisibility(View.VISIBLE)
            val paint = holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).getPaint()
            paint.isAntiAlias = true
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).paintFlags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).setVisibility(View.VISIBLE)
            
            var shownOriginalPrice: Any? = entity.originalPrice
            if (shownOriginalPrice.toString().endsWith(".0")) {
                shownOriginalPrice = parseIntOrZero(shownOriginalPrice.toString())
            }
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).setText("¥${shownOriginalPrice}")
        } else {
            holder.itemView.findViewById<TextView>(R.id.e_commerce_origin_price).setVisibility(View.GONE)
        }
    }
    
    /**
     * 每个 bannerId 分配一个独立的 viewType，超过上限时回退为 TYPE_BANNER
     */
    private fun getViewTypeForKey(key: String?): Int? {
        // Banners without a bannerId all share TYPE_BANNER.
        if (TextUtils.isEmpty(key)) {
            return TYPE_BANNER
        }
        // The first time a key is seen it gets the next id, e.g. "a" gets 10 and "b" gets 11;
        // seeing "a" again returns 10.
        if (!cardTypeIds.containsKey(key!!)) {
            val highestId = nextCardTypeId
            cardTypeIds[key] = highestId
            nextCardTypeId++
        }
        val integer: Int? = cardTypeIds[key]
        // Ids past 89 fall back to TYPE_BANNER, so the 81st distinct bannerId (id 90) shares the
        // common banner type.
        if ((integer ?: MAX_CARD_TYPE) > MAX_CARD_TYPE) {
            return TYPE_BANNER
        }
        return integer
    }
    
    /**
     * Runs only when parent is non-null, because banner builders need it to inflate; with no
     * parent the entities keep their cardType as it came in.
     */
    private fun distributeCardType(newData: List<ECommerceEntity>) {
        if (newData.size > 0) {
            val picassoItemHolderFactory = getItemHolderFactory()
            
            parent?.let { group ->
                for (entity: ECommerceEntity in newData) {
                    // Every banner card gets its own view type, so banners with different ids are
                    // never recycled into each other's holders; the builder is registered again on
                    // each pass, one per view type.
                    if (entity.cardType == "2") {
                        val viewType = getViewTypeForKey(entity.bannerId) ?: TYPE_BANNER
                        entity.cardType = viewType.toString()
                        picassoItemHolderFactory.registerBuilder(viewType) {
                            ECommerceBannerItemHolder.create(group.context, group)
                        }
                    } else if (entity.cardType == "5") {
                        // A card of type 5 with no live activity list is skipped and left as it
                        // came.
                        val liveActivityList = entity.liveActivityList ?: continue
                        val size: Int = liveActivityList.size
                        // New lists are created each time, so running this twice on one entity
                        // does not add items twice.
                        entity.leftLiveActivityList = ArrayList()
                        entity.rightLiveActivityList = ArrayList()
                        
                        // Even indexes go to the left column and odd ones to the right, so five
                        // entries 0 to 4 give left [0, 2, 4] and right [1, 3].
                        for (i in 0 until size) {
                            if(i % 2 == 0){
                                entity.leftLiveActivityList?.add(liveActivityList[i])
                            } else{
                                entity.rightLiveActivityList?.add(liveActivityList[i])
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the lazy factory, which creates it on first use; its ms and sale builders then
     * depend on parent at that moment.
     */
    private fun getItemHolderFactory(): ECommerceItemHolderFactory {
        return itemHolderFactory
    }
}
