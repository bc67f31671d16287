/*
 * Drives the rights detail page. A row of icons comes from RightTopAdapter, and a pager gets one
 * RightDetailFragment per PropertyEntity, passed through the fragment's arguments. setData must be
 * called before the pager has anything to show, because the list starts empty.
 * SetDataPageChangeListener sends a page-view event naming the right on each page change.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity

/** The rights' icons over the pages (the centred one is enlarged by RecyclerViewPagerHelper). */
class RightTopAdapter : BaseQuickAdapter<PropertyEntity, BaseViewHolder>(R.layout.vip_recycler_item_right_tab) {
    override fun convert(helper: BaseViewHolder, item: PropertyEntity) {
        val icon = helper.getView<ImageView>(R.id.rightIv)
        // Locked rights show the shared lock drawable, and unlocked ones show their active icon
        // URL.
        if (item.isLock) icon.loadImage(R.drawable.vip_icon_prop_lock) else icon.loadImage(item.propActiveIcon)
    }
}

/** One page per right: its name and what it gives; a right of another level than [levelGuid]'s shows locked. */
class RightDetailFragmentAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Starts empty, so getCount is 0 until setData runs.
     */
    private var list: List<PropertyEntity> = emptyList()
    private var levelGuid = ""

    fun setData(list: List<PropertyEntity>, levelGuid: String) {
        this.list = list
        this.levelGuid = levelGuid
        // Tells the pager that the count has changed.
        notifyDataSetChanged()
    }

    override fun getCount() = list.size

    /**
     * Every call builds a new fragment, and its arguments let the system rebuild it after a
     * restore without this adapter.
     */
    override fun getItem(position: Int): Fragment = RightDetailFragment().apply {
        // The key "right" must match the one RightDetailFragment reads.
        arguments = Bundle().apply { putParcelable("right", list[position]); putString("levelGuid", levelGuid) }
    }
}

class RightDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.vip_fragment_right_detail, container, false)
        // Missing arguments or a missing right leave both texts empty, not failing.
        val right = arguments?.getParcelable<PropertyEntity>("right")
        root.findViewById<TextView>(R.id.titleTv).text = right?.propName
        root.findViewById<TextView>(R.id.contentTv).text = right?.propDesc
        return root
    }
}

/** Reports each right page the member turns to. */
class SetDataPageChangeListener(private val list: List<PropertyEntity>?) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // A null list or an out-of-range position sends no event.
        val right = list?.getOrNull(position) ?: return
        HiUBT.getInstance().track(PageViewEvent("平台", "APP_我的_会员中心新_权益介绍页").apply {
            // A right with no name is sent as an empty string.
            putBusinessInfo("权益", right.propName.orEmpty())
        })
    }
}
