/*
 * Shows a medal ranking list for the device's current city, with a header that holds the logged-in
 * user's avatar and rank. `init` reads the optional user id, sets up the list and header, then
 * calls `checkLocationAndLoad`. Only when location is enabled and a city code is known does
 * `bindViewModel` create the view model, observe its LiveData and start the first loads. Observed
 * pages are appended to `rankingAdapter`, and scrolling asks for more with the same city code.
 * `netErrorView`, `locationView` and `rvRankingList` are toggled so that one of them shows at a
 * time.
 */
package com.cytavel.userbundle.business.medal.ranking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.support.kotlin.extensions.hideView
import com.cytavel.support.kotlin.extensions.isViewVisible
import com.cytavel.support.kotlin.extensions.showView
import com.cytavel.userbundle.business.medal.broadcast.MedalReceiver
import com.cytavel.userbundle.business.medal.home.MedalHomeActivity
import com.cytavel.userbundle.business.medal.model.MedalRankingViewModel
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingInfo
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingListItem
import com.cytavel.userbundle.business.medal.utils.MedalLocationUtils
import com.cytavel.userbundle.business.medal.view.MedalLoadMoreView
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.android.synthetic.main.user_activity_medal_ranking.*

class MedalRankingActivity : BaseBackActivity() {

    // Stays null until `bindViewModel` runs, so any load-more request made before a city code is
    // known does nothing.
    private var viewModel: MedalRankingViewModel? = null
    private var receiver: MedalReceiver? = null

    // Empty means the screen was started without a target user; it then compares taps against the
    // logged-in user's new id.
    private var userId = ""
    // Filled by `checkLocationAndLoad`; stays empty while location is off or the city is unknown,
    // which blocks both the first load and load-more.
    private var cityCode = ""

    // Inflated once, on first use, without a parent; `initView` adds it to the adapter as a
    // header.
    private val headerView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.user_view_medal_ranking_header, null)
    }

    companion object {
        private const val EXTRA_USER_ID = "USER_ID"

        /**
         * Same as `start(context, userId)` with an empty id, which `init` reads back as "no target
         * user".
         */
        fun start(context: Context) {
            start(context, "")
        }

        fun start(context: Context, userId: String) {
            val intent = Intent(context, MedalRankingActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            context.startActivity(intent)
        }
    }

    override fun getContentView() = R.layout.user_activity_medal_ranking

    override fun init() {
        super.init()
        // A missing extra also becomes an empty string, so the rest of the screen only tests for
        // empty.
        userId = intent.getStringExtra(EXTRA_USER_ID) ?: ""
        initView()
        checkLocationAndLoad()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver's callback closes this screen. It is registered here and unregistered in
        // `onDestroy`, so it only acts while the activity exists.
        receiver = MedalReceiver(
            {
                finish()
            }
        )
        receiver?.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // The location view is visible only after `checkLocationAndLoad` failed. Coming back to
        // the screen, for example from location settings, retries the check; in every other state
        // the list is left as it is.
        if (locationView.isViewVisible) {
            checkLocationAndLoad()
        }
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private val rankingAdapter = object : BaseQuickAdapter<MedalRankingListItem, BaseViewHolder>(
        R.layout.user_item_medal_ranking, arrayListOf()
    ) {

        // Both rank views are hidden first, and then exactly one is shown. View holders are
        // recycled, so a row that showed a medal icon could otherwise keep it. Ranks 1 to 3 get an
        // icon; any other rank, such as "4", is shown as text.
        override fun convert(helper: BaseViewHolder, item: MedalRankingListItem) {
            val ivRanking = helper.getView<AppCompatImageView>(R.id.ivRanking)
            val tvRanking = helper.getView<AppCompatTextView>(R.id.tvRanking)
            val tvUserName = helper.getView<AppCompatTextView>(R.id.tvUserName)
            val tvMedalCount = helper.getView<AppCompatTextView>(R.id.tvMedalCount)
            ivRanking.hideView()
            tvRanking.hideView()
            when (item.rank.toInt()) {
                1 -> {
                    ivRanking.showView()
                    ivRanking.setImageResource(R.drawable.user_medal_icon_ranking_first)
                }
                2 -> {
                    ivRanking.showView()
                    ivRanking.setImageResource(R.drawable.user_medal_icon_ranking_second)
                }
                3 -> {
                    ivRanking.showView()
                    ivRanking.setImageResource(R.drawable.user_medal_icon_ranking_third)
                }
                else -> {
                    tvRanking.showView()
                    tvRanking.text = item.rank
                }
            }
            tvUserName.text = item.userNickName
            tvMedalCount.text = getString(
                R.string.user_str_medal_ranking_medal_num,
                item.medalNum
            )
        }
    }

    private fun initView() {
        rankingAdapter.addHeaderView(headerView)
        rvRankingList.adapter = rankingAdapter
        rvRankingList.layoutManager = LinearLayoutManager(this)
        // Positions handed to `onItemClick` go straight to `getItem`, which returns nothing usable
        // for the header; the safe cast there skips such taps.
        rankingAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
        rankingAdapter.setOnLoadMoreListener({
            loadMoreRankings()
        }, rvRankingList)
        rankingAdapter.setLoadMoreView(MedalLoadMoreView())
        // Retry switches back to the list before reloading. If location is now off,
        // `checkLocationAndLoad` replaces that with the location error.
        netErrorView.setOnBtnClick {
            showRankingList()
            checkLocationAndLoad()
        }
        // This local value is the logged-in user's id, used only to look up the cached avatar. It
        // hides the `userId` field, which holds the id the screen was started with.
        val userId = DBAccessor.getInstance().userInfo.userId
        if (!TextUtils.isEmpty(userId)) {
            val userIcon =
                SPHandle.get(this, "last_user_head_image").getString(userId, null)
            val userSex =
                SPHandle.get(this, "last_user_head_image").getInt("user_sex", -1)
            val headerIcon = headerView.findViewById<AppCompatImageView>(R.id.ivHeaderIcon)
            loadHeaderIcon(userIcon, userSex, headerIcon)
        }
    }

    // With no cached avatar URL, the header keeps whatever image its layout sets. Otherwise the
    // image is loaded as a circle, and the placeholder and error image are picked from the stored
    // sex; that value is -1 when none was saved.
    private fun loadHeaderIcon(
        userIcon: String?,
        userSex: Int,
        headerIcon: AppCompatImageView
    ) {
        if (userIcon != null) {
            val avatarPlaceholderRes: Int = UserUtils.getSexAvatarRes(userSex)
            val strategy = ImageRequestStrategy.Builder(userIcon)
                .withScale(Config.SCALE.CIRCLE_CORP)
                .withPlaceholder(avatarPlaceholderRes)
                .withErrorRes(avatarPlaceholderRes)
                .build()
            ImageLoaderManager.loadImage(strategy, headerIcon)
        }
    }

    // `loadMoreComplete` resets the adapter's load-more state so that the next scroll to the end
    // can ask for another page.
    private fun appendRankingList(rankingList: ArrayList<MedalRankingListItem>) {
        rankingAdapter.addData(rankingList)
        rankingAdapter.loadMoreComplete()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        val rankingListItem = (item as? MedalRankingListItem)
        if (rankingListItem != null) {
            // The third argument is true only when the tapped entry's userNewId equals the id this
            // screen was started with; starting without an id falls back to the logged-in user's new id.
            val selfId = if (userId.isEmpty()) DBAccessor.getInstance().userInfo.userNewId else userId
            MedalHomeActivity.start(this, rankingListItem.userNewId, (selfId == rankingListItem.userNewId))
        }
    }

    // The following handlers are LiveData observers registered in `bindViewModel`. The Boolean
    // flags act only on true, so a false value changes nothing.
    private fun onRankingInfoChanged(info: MedalRankingInfo) {
        showRanking(info)
    }

    private fun onLoadMoreEnd(yes: Boolean) {
        if (yes) {
            rankingAdapter.loadMoreEnd()
        }
    }

    // Each list delivery is added after the rows already shown, and the list view is made visible.
    private fun onRankingListChanged(rankingList: ArrayList<MedalRankingListItem>) {
        appendRankingList(rankingList)
        showRankingList()
    }

    private fun onLoadMoreFail(yes: Boolean) {
        if (yes) {
            rankingAdapter.loadMoreFail()
        }
    }

    private fun loadMoreRankings() {
        if (cityCode.isNotEmpty()) {
            viewModel?.loadMoreRankingList(cityCode)
        }
    }

    private fun onNetError(yes: Boolean) {
        if (yes) {
            showNetError()
        }
    }

    // Ranks above 999 are capped for display. For example, "1234" becomes "999+", while "57" is
    // shown as is.
    private fun showRanking(info: MedalRankingInfo) {
        val rank = if (info.rank.toInt() > 999) "999+" else info.rank
        val rankingView = headerView.findViewById<AppCompatTextView>(R.id.tvRanking)
        rankingView.text = getString(R.string.user_str_medal_ranking_info, rank)
    }

    // This runs from `init`, from `onResume` after a location error, and from the network retry
    // button. Every path that gets a non-empty city code reloads the info and the first page.
    private fun checkLocationAndLoad() {
        if (!MedalLocationUtils.isLocationEnabled(this)) {
            showLocationError()
            return
        }
        cityCode = LocationManager.getInstance().cityCode
        if (cityCode.isNotEmpty()) {
            bindViewModel()
        }
    }

    private fun bindViewModel() {
        // Observers are attached only on the first call. Later calls reuse the same view model and
        // only ask it to load again, so the observers are not registered twice.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(MedalRankingViewModel::class.java)
            viewModel?.rankingInfoData?.observe(this, Observer { info ->
                onRankingInfoChanged(info)
            })
            viewModel?.rankingListData?.observe(this, Observer { rankingList ->
                onRankingListChanged(rankingList)
            })
            viewModel?.loadMoreEndData?.observe(this, Observer { yes ->
                onLoadMoreEnd(yes)
            })
            viewModel?.loadMoreFailData?.observe(this, Observer { yes ->
                onLoadMoreFail(yes)
            })
            viewModel?.netErrorData?.observe(this, Observer { yes ->
                onNetError(yes)
            })
        }
        if (cityCode.isNotEmpty()) {
            // The header info uses the id the screen was started with, while the list depends only
            // on the city.
            viewModel?.initRankingInfo(userId, cityCode)
            viewModel?.initRankingList(cityCode)
        }
    }

    // The three `show*` methods each make one of the three views visible and hide the other two.
    private fun showNetError() {
        netErrorView.showView()
        locationView.hideView()
        rvRankingList.hideView()
    }

    private fun showLocationError() {
        netErrorView.hideView()
        locationView.showView()
        rvRankingList.hideView()
    }

    private fun showRankingList() {
        netErrorView.hideView()
        locationView.hideView()
        rvRankingList.showView()
    }
}
