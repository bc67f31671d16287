/*
 * Renders a vertical timeline of security-center order stages in a RecyclerView, using one of four
 * row layouts per view type. convert passes each item to a bind method only when the holder class
 * and the item class match. Each bind method colors the title, the connector lines and the ripple
 * point by the item's status (1 to 4), and most rows hide their lower connector when they are
 * last. Head and normal rows hold nested setting lists; those clicks and the top row's detail link
 * all go to one OnChildClickListener, which holders capture when they are created.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.adapter.compose.widget.shadow.ShadowLayout
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertEntity
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderEntity
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings
import com.cytavel.middle.securitycenter.util.Spanny
import com.cytavel.eco_middle_business.util.getColorCompat
import com.cytavel.eco_middle_business.util.showAvatarOrResource
import com.cytavel.imageloader.loadImage
import com.cytavel.eco_middle_business.widget.EcoRipplePointView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.support.kotlin.extensions.visible

class EcoSecurityOrderAdapter(
    val context: Context,
    dataList: List<SecurityCenterOrderItem>
) :
    BaseMultiItemQuickAdapter<SecurityCenterOrderItem, BaseViewHolder>(dataList) {

    /**
     * Holders receive this value in their constructors inside onCreateDefViewHolder, so changing
     * it affects only holders created afterwards; existing holders keep the reference they were
     * built with.
     */
    private var itemClickListener: OnChildClickListener? = null

    /**
     * These colors are resolved once from the constructor context and reused on every bind. Each
     * primary/red pair is a solid color for the inner point and a translucent one for its outer
     * ring.
     */
    private val primaryColor = context.getColorCompat(R.color.eco_common_color_0b82f1)
    private val primaryTranslucentColor = context.getColorCompat(R.color.eco_common_color_330b82f1)
    private val greyColor = context.getColorCompat(R.color.eco_common_color_bebebe)
    private val lightGreyColor = context.getColorCompat(R.color.eco_common_color_cccccc)
    private val textColor = context.getColorCompat(R.color.eco_common_color_333333)
    private val redColor = context.getColorCompat(R.color.eco_common_color_ff4749)
    private val redTranslucentColor = context.getColorCompat(R.color.eco_common_color_33ff4749)

    /**
     * A null item binds nothing. A holder/item pair that doesn't match (for example a tip item
     * arriving in an OrderNormalViewHolder) is also skipped, and the recycled view keeps whatever
     * it showed before.
     */
    override fun convert(holder: BaseViewHolder, item: SecurityCenterOrderItem?) {
        if (item != null) {
            if (holder is OrderHeadViewHolder && item is SecurityCenterOrderItemHead) {
                bindHeadItem(holder, item)
            } else if (holder is OrderTopViewHolder && item is SecurityCenterOrderItemTop) {
                bindTopItem(holder, item)
            } else if (holder is OrderNormalViewHolder && item is SecurityCenterOrderItemNormal) {
                bindNormalItem(holder, item)
            } else if (holder is OrderTipViewHolder && item is SecurityCenterOrderItemTip) {
                bindTipItem(holder, item)
            }
        }
    }

    /**
     * Only the tip holder is built without the listener, so tip rows raise no child clicks. Any
     * unrecognised view type falls through to the tip layout rather than failing.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // 0: head, 1: top, 2: normal, anything else: tip
        return when (viewType) {
            0 -> {
                val baseView = getItemView(R.layout.eco_item_security_center_order_head, parent)
                OrderHeadViewHolder(baseView, itemClickListener)
            }
            1 -> {
                val baseView = getItemView(R.layout.eco_item_security_center_order_top, parent)
                OrderTopViewHolder(baseView, itemClickListener)
            }
            2 -> {
                val baseView = getItemView(R.layout.eco_item_security_center_order_item, parent)
                OrderNormalViewHolder(baseView, itemClickListener)
            }
            else -> {
                val baseView = getItemView(R.layout.eco_item_security_center_order_tip, parent)
                OrderTipViewHolder(baseView)
            }
        }
    }

    /**
     * Statuses 1 and 2 share the primary colors, but only 2 starts the ripple animation; 1 stops
     * it. Statuses 3 and 4 are identical grey. Any other status changes no colors, so a recycled
     * row keeps its previous styling. Head rows have no connector above the point.
     */
    private fun bindHeadItem(holder: OrderHeadViewHolder, head: SecurityCenterOrderItemHead) {
        when (head.status) {
            2 -> {
                holder.titleView?.setTextColor(primaryColor)
                holder.lineBelowView?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.startAnim()
            }
            3 -> {
                holder.titleView?.setTextColor(textColor)
                holder.lineBelowView?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
            1 -> {
                holder.titleView?.setTextColor(primaryColor)
                holder.lineBelowView?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.stopAnim()
            }
            4 -> {
                holder.titleView?.setTextColor(textColor)
                holder.lineBelowView?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
        }
        // Hides the lower connector on the last row so the line doesn't run past the final stage.
        // The else branch is needed because a recycled holder may have been the last row before.
        // With 5 items, only position 4 hides it.
        if (holder.adapterPosition == itemCount - 1) {
            holder.lineBelowView?.invisible()
        } else {
            holder.lineBelowView?.visible()
        }
        holder.titleView?.text = head.entity.header
        holder.subtitleView?.text = head.entity.subHeader
        // When there are no settings, the card is hidden and the nested list is left untouched
        // rather than cleared. orderEntity is assigned before setSettings so that clicks on the
        // new list report this row's order.
        if (head.settings.isNullOrEmpty()) {
            holder.settingsLayout?.gone()
        } else {
            holder.settingsLayout?.visible()
            holder.orderEntity = head.entity
            holder.setSettings(head.settings)
        }
    }

    /**
     * Unlike the head and top rows, status 3 here draws the line above in primary but the line
     * below in light grey, so the color changes at this point. Status 4 greys both lines.
     */
    private fun bindNormalItem(holder: OrderNormalViewHolder, normal: SecurityCenterOrderItemNormal) {
        when (normal.status) {
            2 -> {
                holder.titleView?.setTextColor(primaryColor)
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.startAnim()
            }
            3 -> {
                holder.titleView?.setTextColor(textColor)
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
            4 -> {
                holder.titleView?.setTextColor(textColor)
                holder.viewLineAbove?.setBackgroundColor(lightGreyColor)
                holder.viewLineBelow?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
            1 -> {
                holder.titleView?.setTextColor(primaryColor)
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.stopAnim()
            }
        }
        if (holder.adapterPosition == itemCount - 1) {
            holder.viewLineBelow?.invisible()
        } else {
            holder.viewLineBelow?.visible()
        }
        holder.titleView?.text = normal.entity.header
        holder.subtitleView?.text = normal.entity.subHeader
        // Unlike the head row, settings are always pushed, even when null or empty, and no
        // container is hidden.
        holder.orderEntity = normal.entity
        holder.setSettings(normal.settings)
    }

    /**
     * The status decides only the lines and the point. The title color is set below regardless of
     * status, so a dismissible tip shows a red title even on grey lines. The ripple is stopped in
     * every handled status.
     */
    private fun bindTipItem(holder: OrderTipViewHolder, tip: SecurityCenterOrderItemTip) {
        when (tip.status) {
            1, 2 -> {
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(primaryColor)
                // A dismissible tip swaps the primary point colors for the red pair. Outside
                // statuses 1 and 2 the point is grey either way.
                if (tip.dismissible) {
                    holder.pointView?.innerPointColor = redColor
                    holder.pointView?.outerPointColor = redTranslucentColor
                } else {
                    holder.pointView?.innerPointColor = primaryColor
                    holder.pointView?.outerPointColor = primaryTranslucentColor
                }
                holder.pointView?.stopAnim()
            }
            3, 4 -> {
                holder.viewLineAbove?.setBackgroundColor(lightGreyColor)
                holder.viewLineBelow?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
        }
        if (holder.adapterPosition == itemCount - 1) {
            holder.viewLineBelow?.invisible()
        } else {
            holder.viewLineBelow?.visible()
        }
        holder.titleView?.text = tip.title
        if (tip.dismissible) {
            holder.titleView?.setTextColor(redColor)
        } else {
            holder.titleView?.setTextColor(primaryColor)
        }
        // displayMode 2 gives a bold 15sp title, and any other value a normal 13sp one. Both
        // branches set the typeface and the size, so a recycled view never keeps the other style.
        if (tip.displayMode == 2) {
            holder.titleView?.setTypeface(null, Typeface.BOLD)
            holder.titleView?.textSize = 15f
        } else {
            holder.titleView?.setTypeface(null, Typeface.NORMAL)
            holder.titleView?.textSize = 13f
        }
        holder.timeView?.text = tip.message
    }

    /**
     * Same status scheme as the head row plus an upper connector. This method never changes the
     * lower connector's visibility, unlike the other bind methods.
     */
    private fun bindTopItem(holder: OrderTopViewHolder, top: SecurityCenterOrderItemTop) {
        when (top.status) {
            1 -> {
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.titleView?.setTextColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.stopAnim()
            }
            3 -> {
                holder.titleView?.setTextColor(textColor)
                holder.viewLineAbove?.setBackgroundColor(lightGreyColor)
                holder.viewLineBelow?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
            2 -> {
                holder.titleView?.setTextColor(primaryColor)
                holder.viewLineAbove?.setBackgroundColor(primaryColor)
                holder.viewLineBelow?.setBackgroundColor(primaryColor)
                holder.pointView?.innerPointColor = primaryColor
                holder.pointView?.outerPointColor = primaryTranslucentColor
                holder.pointView?.startAnim()
            }
            4 -> {
                holder.titleView?.setTextColor(textColor)
                holder.viewLineAbove?.setBackgroundColor(lightGreyColor)
                holder.viewLineBelow?.setBackgroundColor(lightGreyColor)
                holder.pointView?.innerPointColor = greyColor
                holder.pointView?.outerPointColor = greyColor
                holder.pointView?.stopAnim()
            }
        }
        holder.titleView?.text = top.entity.header
        holder.subtitleView?.text = top.entity.subHeader
        val driverPageInfo = top.driverPageInfo
        val driverCertInfo = top.certInfo
        // The driver block is shown only when both the page info and the cert info are present. If
        // either is null, the whole block is hidden.
        if (driverPageInfo != null && driverCertInfo != null) {
            holder.driverInfoLayout?.visible()
            holder.avatarView?.showAvatarOrResource(driverPageInfo.avatar)
            holder.driverNameView?.text = driverPageInfo.nickname
            holder.driverAgeView?.apply {
                // Zero still counts as a valid age. For example, driveAge 5 renders "5" in a
                // separate highlight color followed by the fixed suffix. A negative age hides the
                // view.
                if (driverPageInfo.driveAge >= 0) {
                    visible()
                    text = Spanny()
                        .append(
                            "${driverPageInfo.driveAge}",
                            ForegroundColorSpan(context.getColorCompat(R.color.eco_common_color_fd7e2c))
                        )
                        .append("年驾龄")
                } else {
                    invisible()
                }
            }
            // The five certificate slots are bound independently, so a missing certificate clears
            // only its own icon and label.
            bindDriverCert(driverCertInfo.realName, holder.nameIconView, holder.nameView)
            bindDriverCert(driverCertInfo.driverLicense, holder.licenseIconView, holder.licenseView)
            bindDriverCert(driverCertInfo.driverCar, holder.carIconView, holder.carView)
            bindDriverCert(driverCertInfo.driverFace, holder.faceIconView, holder.faceView)
            bindDriverCert(driverCertInfo.driverSafe, holder.safeIconView, holder.safeView)
        } else {
            holder.driverInfoLayout?.gone()
        }
    }

    /**
     * Both branches clear the view when data is absent because rows are recycled. Without this, a
     * previous driver's icon or title would remain visible.
     */
    private fun bindDriverCert(
        cert: DriverCertEntity?,
        iconView: ImageView?,
        nameView: TextView?
    ) {
        // An icon is loaded only when both the certificate's icon and the ImageView exist.
        // Otherwise any existing drawable is cleared.
        if (cert?.icon != null && iconView != null) {
            iconView.loadImage(cert.icon)
        } else {
            iconView?.setImageDrawable(null)
        }
        if (cert?.mainTitle != null) {
            nameView?.text = cert.mainTitle
        } else {
            nameView?.text = null
        }
    }

    /**
     * Must be called before rows are created, because holders copy the listener at construction
     * time.
     */
    fun setOnChildClickListener(listener: OnChildClickListener) {
        itemClickListener = listener
    }

    /**
     * A head row has a point and a lower connector only, plus a nested settings list wrapped in a
     * shadow card.
     */
    class OrderHeadViewHolder(
        itemView: View,
        listener: OnChildClickListener?
    ) : BaseViewHolder(itemView) {

        /**
         * Each view is looked up once per holder, with a nullable type. Every use goes through a
         * safe call, so a layout without one of these ids just skips that part.
         */
        val pointView = getView<EcoRipplePointView?>(R.id.pointView)
        val lineBelowView = getView<View?>(R.id.viewLineBelow)

        val titleView = getView<TextView?>(R.id.tvTitle)
        val subtitleView = getView<TextView?>(R.id.tvSubtitle)
        val recyclerView = getView<RecyclerView?>(R.id.recyclerView)
        val settingsLayout = getView<ShadowLayout?>(R.id.slRecyclerView)
        /**
         * Each holder owns one settings adapter, created once and refilled on every rebind.
         */
        val settingAdapter: EcoSecurityOrderSettingAdapter = EcoSecurityOrderSettingAdapter()

        /**
         * Read when a click happens rather than when the listener is attached, so a holder rebound
         * to another order reports the current entity. It stays null until a bind with non-empty
         * settings.
         */
        var orderEntity: SecurityOrderEntity? = null

        init {
            recyclerView?.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView?.adapter = settingAdapter
            // position is the index within this row's nested list, not within the outer timeline,
            // and it is forwarded unchanged.
            settingAdapter.setOnItemClickListener { _, _, position ->
                listener?.onSettingClick(
                    settingAdapter.getItem(position) as SecurityOrderSettings,
                    orderEntity,
                    position
                )
            }
        }

        /**
         * Replaces the whole nested list and redraws it, so rows left over from a previous bind
         * are dropped.
         */
        fun setSettings(list: List<SecurityOrderSettings>?) {
            settingAdapter.setNewData(list)
            settingAdapter.notifyDataSetChanged()
        }

    }

    /**
     * A top row has two connectors, a point, and an optional driver block with five certificate
     * slots.
     */
    class OrderTopViewHolder(
        itemView: View,
        clickListener: OnChildClickListener?
    ) : BaseViewHolder(itemView) {

        /**
         * This init block runs before the property initializers below it. That works because it
         * looks up its view directly instead of relying on those fields.
         */
        init {
            getView<View>(R.id.llFurtherDetail)?.setOnClickListener {
                clickListener?.onDetailClick()
            }
        }

        val viewLineAbove = getView<View?>(R.id.viewLineAbove)
        val pointView = getView<EcoRipplePointView?>(R.id.pointView)
        val viewLineBelow = getView<View?>(R.id.viewLineBelow)

        val titleView = getView<TextView?>(R.id.tvTitle)
        val subtitleView = getView<TextView?>(R.id.tvSubtitle)

        val driverInfoLayout = getView<View?>(R.id.layoutDriverInfo)
        val avatarView = getView<ImageView?>(R.id.ivAvatar)
        val driverNameView = getView<TextView?>(R.id.tvDriverName)
        val driverAgeView = getView<TextView?>(R.id.tvDriverAge)
        val nameIconView = getView<ImageView?>(R.id.ivName)
        val nameView = getView<TextView?>(R.id.tvName)
        val licenseIconView = getView<ImageView?>(R.id.ivLicense)
        val licenseView = getView<TextView?>(R.id.tvLicense)
        val carIconView = getView<ImageView?>(R.id.ivCar)
        val carView = getView<TextView?>(R.id.tvCar)
        val faceIconView = getView<ImageView?>(R.id.ivFace)
        val faceView = getView<TextView?>(R.id.tvFace)
        val safeIconView = getView<ImageView?>(R.id.ivSafe)
        val safeView = getView<TextView?>(R.id.tvSafe)
    }

    /**
     * A tip row has no listener and no subtitle; timeView shows the tip's message.
     */
    class OrderTipViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val viewLineAbove = getView<View?>(R.id.viewLineAbove)
        val pointView = getView<EcoRipplePointView?>(R.id.pointView)
        val viewLineBelow = getView<View?>(R.id.viewLineBelow)

        val titleView = getView<TextView?>(R.id.tvTitle)
        val timeView = getView<TextView?>(R.id.tvTime)

    }

    /**
     * Mirrors OrderHeadViewHolder with an added upper connector and no shadow-card wrapper. The
     * nested list click wiring is identical.
     */
    class OrderNormalViewHolder(
        itemView: View,
        listener: OnChildClickListener?
    ) : BaseViewHolder(itemView) {

        val viewLineAbove = getView<View?>(R.id.viewLineAbove)
        val pointView = getView<EcoRipplePointView?>(R.id.pointView)
        val viewLineBelow = getView<View?>(R.id.viewLineBelow)

        val titleView = getView<TextView?>(R.id.tvTitle)
        val subtitleView = getView<TextView?>(R.id.tvSubtitle)
        val recyclerView = getView<RecyclerView?>(R.id.recyclerView)
        val settingAdapter: EcoSecurityOrderSettingAdapter = EcoSecurityOrderSettingAdapter()

        /**
         * Assigned by bindNormalItem on every bind before setSettings, so clicks always carry the
         * entity of the most recent bind.
         */
        var orderEntity: SecurityOrderEntity? = null

        init {
            recyclerView?.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView?.adapter = settingAdapter
            settingAdapter.setOnItemClickListener { _, _, position ->
                listener?.onSettingClick(
                    settingAdapter.getItem(position) as SecurityOrderSettings,
                    orderEntity,
                    position
                )
            }
        }

        /**
         * Same replace-and-redraw as the head holder. Null or empty input is passed through, which
         * simply leaves the nested list empty.
         */
        fun setSettings(list: List<SecurityOrderSettings>?) {
            settingAdapter.setNewData(list)
            settingAdapter.notifyDataSetChanged()
        }

    }

    /**
     * onSettingClick comes from the nested lists in head and normal rows: it gives the clicked
     * setting, the row's order entity and the index inside that row's list. onDetailClick comes
     * only from the top row's detail area and carries no data.
     */
    interface OnChildClickListener {
        fun onSettingClick(
            settings: SecurityOrderSettings?,
            entity: SecurityOrderEntity?,
            position: Int
        )

        fun onDetailClick()
    }

}
