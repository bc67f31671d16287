/*
 * Renders the VIP center header: a level card with growth progress, the user's avatar and name,
 * and a four-column grid of benefit items. Callers push data in through bindHeadInfo and
 * bindUserInfo. bindHeadInfo trims the benefit list, hands it to both the DiffHelper and the
 * adapter, fills the level card through updateLevelInfo, and rebinds every click listener with the
 * latest data. Each click records a ClickButtonEvent through HiUBT and then starts
 * VipDetailActivity or RightDetailActivity with the data packed into a Bundle. The view also
 * serves as the ListUpdateCallback given to DiffHelper, and it forwards each change to the adapter
 * shifted by the header count.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.model.entity.UserInfo
import com.cytavel.userbundle.business.vip.refactory.rightdetail.RightDetailActivity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter.VipRightAdapter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.diff.DiffHelper
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.UserLevelEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.utils.DateFormatUtils
import com.cytavel.userbundle.business.vip.refactory.vipdetail.VipDetailActivity
import kotlinx.android.synthetic.main.vip_view_head_info.view.*

class VipInfoHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ListUpdateCallback {

    // The grid adapter holds the displayed benefits and the filter tag, which updateLevelInfo sets
    // from the current level's guid and onItemClick reads back.
    private val rightAdapter = VipRightAdapter()
    // This view is passed to the DiffHelper, and because the view implements ListUpdateCallback,
    // the change callbacks at the bottom of the class receive its results.
    private val diffHelper = DiffHelper(this)

    init {
        // The layout must be inflated into this view before the synthetic references below, such
        // as rightRecyclerView, can resolve.
        LayoutInflater.from(context).inflate(R.layout.vip_view_head_info, this)
        rightRecyclerView.adapter = rightAdapter
        // With four columns, the at most eight items from bindHeadInfo fill two rows.
        rightRecyclerView.layoutManager = GridLayoutManager(context, 4)
    }


    /**
     * click card
     */
    private fun onCardClick(
        headInfoView: VipInfoHeadView,
        level: UserLevelEntity?,
        properties: List<PropertyEntity>?,
        view: View
    ) {
        HiUBT.getInstance().track(
            ClickButtonEvent(
                "",
                "APP_我的_会员中心首页新",
                "PP_我的_会员中心首页新_会员背景卡"
            )
        )
        // Index 0 tells VipDetailActivity that the card was the entry point.
        headInfoView.openVipDetail(level, properties, headInfoView, 0)
    }

    /**
     * click level grow
     */
    private fun onGrowClick(
        headView: VipInfoHeadView,
        level: UserLevelEntity?,
        properties: List<PropertyEntity>?,
        view: View
    ) {
        HiUBT.getInstance().track(
            ClickButtonEvent(
                "",
                "APP_我的_会员中心首页新",
                "APP_我的_会员中心首页新_成长值查看明细"
            )
        )
        // Index 1 marks the growth-value entry, as opposed to 0 for the card.
        headView.openVipDetail(level, properties, view, 1)
    }

    /**
     * click property item
     */
    private fun onItemClick(
        headView: VipInfoHeadView,
        properties: List<PropertyEntity>?,
        adapter: BaseQuickAdapter<*, *>,
        view: View?,
        i: Int
    ) {

        val hiUBTProperties: HashMap<String, String> = HashMap()
        // The item is read by adapter position, so it is null-safe when the position has no
        // PropertyEntity.
        val entity = headView.rightAdapter.getItem(i) as PropertyEntity?
        entity?.propName?.let {
            hiUBTProperties.put("", it)
        }

        HiUBT.getInstance().track(
            ClickButtonEvent(
                "",
                "APP_我的_会员中心首页新",
                "APP_我的_会员中心首页新_权益"
            ).apply {
                // When the clicked item has a name, that name is attached as business info on the
                // tracking event.
                val item = headView.rightAdapter.getItem(i) as PropertyEntity?
                item?.propName?.let {
                    putBusinessInfo("", it)
                }
            }
        )

        // The full properties list is copied into an ArrayList, as putParcelableArrayList
        // requires, and not the trimmed list shown in the grid.
        val showProperties = ArrayList<PropertyEntity>()
        properties?.forEach {
            showProperties.add(it)
        }

        Bundle().apply {
            this.putParcelableArrayList("list", showProperties)
            // The levelGuid extra carries the filter tag, which updateLevelInfo set from the
            // current level's guid.
            this.putString("levelGuid", headView.rightAdapter.getFilterTag())
            this.putInt("index", i)
            val propertyEntity = headView.rightAdapter.getItem(i) as PropertyEntity?

            this.putBoolean("polymerize", propertyEntity?.polymerize ?: false)
        }.also {
            val intent = Intent(view?.context, RightDetailActivity::class.java)
            intent.putExtras(it)
            // If view is null, the context is null and no activity is started.
            view?.context?.startActivity(intent)
        }
    }

    // Builds the VipDetailActivity intent. The properties and level extras are added only when
    // they are non-null, while index is always added.
    private fun openVipDetail(
        level: UserLevelEntity?,
        properties: List<PropertyEntity>?,
        headView: View,
        index: Int
    ) {

        val intent = Intent(headView.context, VipDetailActivity::class.java)
        val bundle = Bundle()
        if (properties != null) {
            val showProperties = ArrayList<PropertyEntity>()
            properties.forEach { showProperties.add(it) }
            bundle.putParcelableArrayList("properties", showProperties)
        }
        if (level != null) {
            bundle.putParcelable("level", level)
        }

        bundle.also { it.putInt("index", index) }

        intent.putExtras(bundle)
        headView.context.startActivity(intent)
    }

    /**
     * bind property and levelInfo
     * properties if > 8 use first 7 , the last one use polymerize data
     */
    fun bindHeadInfo(userLevelEntity: UserLevelEntity?, properties: List<PropertyEntity>?) {
        //update property rv
        properties?.run {
            // A list of more than eight items is reduced to eight. For example, 10 items keep
            // indices 0 to 6 plus item 9, and item 9 is marked polymerize. A list of exactly 8
            // items passes through untouched.
            val list = if (this.size > 8) {
                //keep the first 7 properties
                val preList = this.slice(listOf(0, 1, 2, 3, 4, 5, 6))

                //the last property shows the polymerized entry
                val lastProperty = this[this.size - 1]
                // This sets the flag on the caller's own entity object, not on a copy.
                lastProperty.polymerize = true

                val lastList = preList.toMutableList()
                lastList.add(lastProperty)
                lastList
            } else {
                this
            }
            // The same list goes to the DiffHelper and then to the adapter, so both see identical
            // contents.
            diffHelper.submitList(list as MutableList<PropertyEntity>)
            rightAdapter.setNewData(list)
        }

        //update growth and level info
        userLevelEntity?.run {
            // If the level is null, the level card keeps whatever it showed before.
            updateLevelInfo(this)
        }

        //open vip detail
        cardLayout.setOnClickListener { onCardClick(this, userLevelEntity, properties, it) }
        // The listeners are replaced on every bind, so each lambda captures the level and
        // properties from the latest call.
        growLayout.setOnClickListener { onGrowClick(this, userLevelEntity, properties, it) }
        //click item to open right detail
        rightAdapter.setOnItemClickListener { adapter, view, i ->
            onItemClick(
                this,
                properties,
                adapter,
                view,
                i
            )
        }

        TextViewCompat.getAutoSizeTextType(userNameTv)
    }

    private fun updateLevelInfo(level: UserLevelEntity) {
        // A missing level counts as 0. A value of 0 leaves the matching text unchanged instead of
        // showing 0.
        val currentCount = level.currentLevel?.growthPoint ?: 0
        val nextCount = level.nextLevel?.growthPoint ?: 0

        if (currentCount > 0) {
            keepLevelText.text = "$currentCount"
        }

        if (nextCount > 0) {
            upgradeLevelText.text = "$nextCount"
        }

        // The next level's threshold sets the progress maximum. For example, with current 500,
        // next 2000 and currentPoint 800, the bar has max 2000, a point marker at 500 and progress
        // 800.
        level.nextLevel?.let {
            progress.setMaxProgress(it.growthPoint)
        }

        level.currentLevel?.run {
            bgView.setBackgroundColor(this.color)
            this.bgImg?.let {
                bgView.loadImage(it)
            }
            cardTv.text = this.levelName
            contentTv.text = this.levelDesc
            progress.setArcBgColor(this.color)
            progress.setPointProgress(this.growthPoint)

            rightAdapter.setFilterTag(this.guid)
        }

        // At the top level there is no next level, so the maximum falls back to the current
        // threshold. In the example, the max becomes 500.
        if (level.nextLevel == null) {
            level.currentLevel?.let {
                progress.setMaxProgress(it.growthPoint)
            }
        }

        // progress is set after the maximum, whichever branch set that maximum.
        progress.setProgress(level.currentPoint)

        growCountTv.text = "${level.currentPoint}"
        expireTv.text =
            "(${DateFormatUtils.format(level.endDate, "")}" +
                    ""
    }

    /**
     * bind user Info
     */
    fun bindUserInfo(userInfo: UserInfo?) {
        userInfo?.run {
            userNameTv.text = this.nickName
            // A non-empty portrait URL takes priority. Otherwise the sex value chooses the default
            // drawable.
            if (!userInfo.headPortrait.isNullOrEmpty()) {
                userInfo.headPortrait?.run {
                    avatarIv.loadImage(
                        ImageStrategy.Builder().scale(Config.SCALE.CIRCLE_CORP)
                            .url(this)
                    )
                }
            } else {
                // 0 selects the male image, 1 the female image, and any other value the neutral
                // image, all circle-cropped.
                if (userInfo.sex == 0) {
                    avatarIv.loadImage(
                        ImageStrategy.Builder().scale(Config.SCALE.CIRCLE_CORP)
                            .resource(R.drawable.user_headimg_man)
                    )
                } else if (userInfo.sex == 1) {
                    avatarIv.loadImage(
                        ImageStrategy.Builder().scale(Config.SCALE.CIRCLE_CORP)
                            .resource(R.drawable.user_headimg_woman)
                    )
                } else {
                    avatarIv.loadImage(
                        ImageStrategy.Builder().scale(Config.SCALE.CIRCLE_CORP)
                            .resource(R.drawable.user_headimg_nuetral)
                    )
                }
            }
        }

    }


    override fun onChanged(position: Int, count: Int, payload: Any?) {
        // DiffHelper positions count only data items, so the header count is added to convert them
        // to adapter positions. With one header, a change at 0 notifies position 1.
        rightAdapter.notifyItemRangeChanged(position + rightAdapter.headerLayoutCount, count, payload)
    }

    override fun onInserted(position: Int, count: Int) {
        // Inserted positions are offset by the header count in the same way.
        rightAdapter.notifyItemRangeInserted(position + rightAdapter.headerLayoutCount, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        // Both ends of a move are shifted by the header count.
        rightAdapter.notifyItemMoved(
            fromPosition + rightAdapter.headerLayoutCount,
            toPosition + rightAdapter.headerLayoutCount
        )
    }

    override fun onRemoved(position: Int, count: Int) {
        // Removals use the same header offset as the other callbacks.
        rightAdapter.notifyItemRangeRemoved(position + rightAdapter.headerLayoutCount, count)
    }

    fun updateListProperty(properties: List<PropertyEntity>?) {
        properties?.run {
            // Re-runs the DiffHelper only when the argument is non-null. The argument's contents
            // are not passed to refresh.
            diffHelper.refresh()
        }
    }
}
