/*
 * Shows a safety-centre screen in one of two roles: userType 1 takes the passenger branch and any
 * other value takes the driver branch. It reads order context from the launching Intent, asks
 * SecurityCenterVm for page data, and loads the role's in-progress orders when no order was passed
 * in. It renders the tips, column, settings and lessons sections whenever the observed main result
 * changes. A scroll listener moves and shrinks the title toward the toolbar and fades in the
 * toolbar background. Share clicks choose an order and request a share config, and sharing runs
 * when the view model publishes an order detail after that config is cached.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco.web.EcoWebConfig
import com.cytavel.eco.web.EcoWebStarter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecurityColumnAdapter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecurityLessonsAdapter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecuritySettingAdapter
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoOrderShareEmptyDialog
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoOrderShareSelectDialog
import com.cytavel.eco_middle_business.business.securitycenter.vm.SecurityCenterVm
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingInfo
import com.cytavel.eco_middle_business.data.business.security.model.ColumnItem
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.LessonItem
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingInfo
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterColumn
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterLessons
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterSettings
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterTip
import com.cytavel.eco_middle_business.data.business.security.model.SettingItem
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.imageloader.loadImage
import com.cytavel.eco_middle_business.util.shareRoute
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.majia.R
import kotlinx.android.synthetic.main.eco_activity_security_center_main.*

/**
 * 安全中心主页
 */
class EcoSecurityCenterMainActivity : BaseActivity() {

    // The three adapters start empty and are refilled by renderColumn, renderSettings and
    // renderLessons each time a main result arrives.
    private val settingAdapter = EcoSecuritySettingAdapter()
    private val columnAdapter = EcoSecurityColumnAdapter()
    private val lessonsAdapter = EcoSecurityLessonsAdapter()
    // Created in initViews and released in onDestroy, so it is null only before initViews runs.
    private var immersionBar: ImmersionBar? = null
    // The lazy getter fetches an activity-scoped view model on first use, which happens in
    // observeViewModels during onCreate.
    private val securityCenterVm: SecurityCenterVm by lazy {
        ViewModelProviders.of(this).get(SecurityCenterVm::class.java)
    }
    // When this is null in the passenger role, initViews loads the passenger processing list, and
    // share and reporting fall back to its first item.
    private var passengerOrder: PassengerOrderDetail? = null
    // When this is null in the driver role, the driver processing list is loaded instead and used
    // by loadDriverShare and buildBaseInfo.
    private var driverOrder: DriverOrderDetail? = null
    private var shareConfig: ShareConfigInfo? = null
    // In the driver role this extra takes priority over the order's own journeys for the reported
    // guid and the share journey id.
    private var orderGuid: String? = null
    // Defaults to 1 when the extra is missing, so a bare launch behaves as the passenger role.
    private var userType = 1
    // Used only as an argument to loadSecurityCenterData, both on the first load and on every
    // reload.
    private var journeyType = 4
    private var travelType = 1
    // onActivityResult uses these request codes to decide which returning screens trigger a data
    // reload.
    private val emergencyRequestCode = 1
    private val autoShareRequestCode = 2
    // Never reassigned, so every web page opened by openWeb returns under request code 0.
    private var webRequestCode = 0

    override fun getContentView(): Int {
        return R.layout.eco_activity_security_center_main
    }

    // The extras are read before initViews because initViews uses userType and the two orders to
    // choose which lists to load.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userType = intent.getIntExtra("user_type", 1)
        journeyType = intent.getIntExtra("journey_type", 4)
        passengerOrder = intent.getSerializableExtra("passenger_order_details") as? PassengerOrderDetail
        driverOrder = intent.getSerializableExtra("driver_order_details") as? DriverOrderDetail
        orderGuid = intent.getStringExtra("order_guid")
        travelType = intent.getIntExtra("travel_type", 1)

        observeViewModels()
        initViews()
    }

    private fun observeViewModels() {
        // A null result is still passed through, and onMainResult turns it into the exception
        // layout.
        securityCenterVm.securityMainResult.observe(this) { data ->
            onMainResult(data)
        }
        // Loading and error UI are delegated entirely to the shared default handler.
        securityCenterVm.loadingState.observe(this) { state ->
            ApiState.handleDefaultState(this, state, null)
        }
        // This only caches the config. shareDriverOrder and sharePassengerOrder return early until
        // it is set.
        securityCenterVm.shareConfig.observe(this) { config ->
            shareConfig = config
        }
        // A null order detail is ignored, so a share dialog appears only for a non-null detail.
        securityCenterVm.driverOrderDetail.observe(this) { order ->
            order?.let { shareDriverOrder(it) }
        }
        securityCenterVm.passengerOrderDetail.observe(this) { order ->
            order?.let { sharePassengerOrder(it) }
        }
    }

    // The status bar, scroll and toolbar wiring come first, then the adapters, then the data
    // requests, and click listeners are bound last.
    private fun initViews() {
        immersionBar = ImmersionBar.with(this).apply {
            statusBarView(R.id.viewStatusBar).init()
        }
        bindHeadImages()
        // 动态设置状态栏区域高度，避免遮挡顶部栏
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        // When the reported height is 0, the top spacer keeps the height from its layout.
        if (statusBarHeight > 0) {
            val lp = viewStatusBarTop.layoutParams
            lp.height = statusBarHeight
            viewStatusBarTop.layoutParams = lp
        }
        // 返回按钮
        ivBack.setOnClickListener { onBackPressed() }
        // 滚动监听：控制标题移动缩小动画 + 顶部背景渐显
        scrollView.setOnScrollChangeListener(scrollChangeListener)
        // 顶部栏布局变化时按当前滚动量重新校准标题位置
        layoutToolbar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            scrollChangeListener.refresh(scrollView.scrollY)
        }
        // 专题栏目：横向列表
        rvColumn.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvColumn.adapter = columnAdapter
        // 安全设置
        rvSettings.layoutManager = LinearLayoutManager(this)
        rvSettings.adapter = settingAdapter
        // 安全课堂
        rvLessons.layoutManager = GridLayoutManager(this, 2)
        rvLessons.adapter = lessonsAdapter

        // The page data always loads. For example, userType 2 with a driver order in the Intent
        // skips the processing list, while userType 1 without a passenger order loads the
        // passenger list.
        securityCenterVm.loadSecurityCenterData(userType, journeyType)
        if (userType == 1) {
            if (passengerOrder == null) {
                securityCenterVm.loadPaxProcessingList()
            }
        } else if (driverOrder == null) {
            securityCenterVm.loadDriverProcessingOrders()
        }
        bindListeners()
    }

    private fun bindHeadImages() {
        ivHeadBg.loadImage(HEAD_BG_URL)
        animation_view.loadImage(ANIMATION_URL)
    }

    /**
     * 顶部滚动逻辑：
     * - 初始：标题位于折叠区原位置
     * - 末位：标题移到顶部导航栏并缩小
     * - 中间：位置和缩放线性插值
     * - 导航栏背景：滚动过半后渐显，到顶完全不透明
     */
    private val scrollChangeListener = object : NestedScrollView.OnScrollChangeListener {

        // 标题初始中心
        private var titleStartX = 0f
        // Start centres stay 0 until they are captured on the first scroll event, and 0 means "not
        // captured yet" throughout this listener.
        private var titleStartY = 0f
        // 目标：顶部导航栏处的中心与缩放
        private var targetX = 0f
        private var targetY = 0f
        // At full progress the title is scaled to 15/28, about 0.536.
        private var targetScale = 0f

        // These centres come from layout bounds, which offsetLeftAndRight and offsetTopAndBottom
        // shift but scale does not, so they track the applied offsets.
        private fun View.centerX() = (left + right) / 2f
        private fun View.centerY() = (top + bottom) / 2f
        private fun Float.clamp(min: Float, max: Float) = when {
            this < min -> min
            this > max -> max
            else -> this
        }

        private fun initPositions() {
            // The positions are captured once. If the title still sits at 0 on either axis,
            // capture is attempted again on the next scroll.
            if (titleStartX > 0 && titleStartY > 0) return
            // 初始：标题当前中心
            titleStartX = tvToolTitle.centerX()
            titleStartY = tvToolTitle.centerY()
            // 目标：水平对齐 viewStatusBarTop 中心，竖直对齐返回按钮中心
            targetX = viewStatusBarTop.centerX()
            targetY = ivBack.centerY()
            // The target is taken from the back button and the top spacer so the shrunken title
            // lines up with the toolbar row.
            targetScale = 15f / 28f
        }

        private fun applyProgress(t: Float) {
            // Moving the title before the start centre is known would interpolate from 0, so this
            // step waits for capture.
            if (titleStartX <= 0f || titleStartY <= 0f) return
            // The offset is the desired centre minus the current centre, so repeated calls move
            // the title to an absolute spot instead of accumulating. For example, start 100,
            // target 300 and t 0.5 give a desired 200, and a current 150 gives dx 50.
            val dx = titleStartX + (targetX - titleStartX) * t - tvToolTitle.centerX()
            val dy = titleStartY + (targetY - titleStartY) * t - tvToolTitle.centerY()
            ViewCompat.offsetLeftAndRight(tvToolTitle, dx.toInt())
            ViewCompat.offsetTopAndBottom(tvToolTitle, dy.toInt())
            // Scale is interpolated linearly. At t 0.5 it is 1 + (0.536 − 1) × 0.5, about 0.768.
            val targetScaleX = 1f + (targetScale - 1f) * t
            val targetScaleY = 1f + (targetScale - 1f) * t
            tvToolTitle.scaleX = targetScaleX
            tvToolTitle.scaleY = targetScaleY
        }

        /** 布局变化后调用，基于当前滚动量重新校准标题位置与缩放 */
        fun refresh(scrollY: Int) {
            // A null view and zero old offsets are passed because onScrollChange reads only
            // scrollY.
            if (titleStartX > 0f && titleStartY > 0f) {
                onScrollChange(null, 0, scrollY, 0, 0)
            }
        }

        override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            initPositions()
            // Equal start and target Y would make the divisor below zero.
            if (titleStartY == targetY) return
            // t: 0（初始）-> 1（顶部）
            val t = (scrollY.toFloat() / (titleStartY - targetY)).clamp(0f, 1f)
            applyProgress(t)
            // 导航栏背景：t 过半后开始渐显，到顶完全不透明
            viewToolbarBG.alpha = ((t - 0.5f) * 2f).clamp(0f, 1f)
        }
    }

    /**
     * 事件上报
     * */
    private fun buildBaseInfo(): HashMap<String, String> {
        // Both roles fill the same two keys, with an empty string when neither the Intent nor the
        // first processing order supplies a value.
        val info = hashMapOf<String, String>()
        if (userType == 1) {
            info["eco_pax_order_guid"] = passengerOrder?.orderGuid
                ?: securityCenterVm.paxProcessingList.value?.list?.firstOrNull()?.orderGuid ?: ""
            info["eco_pax_order_status"] = passengerOrder?.status?.toString()
                ?: securityCenterVm.paxProcessingList.value?.list?.firstOrNull()?.status?.toString() ?: ""
        } else {
            // In the driver role the guid comes from the order_guid extra rather than from
            // driverOrder, and then from the first driver item's passenger journey guid.
            info["eco_pax_order_guid"] = orderGuid
                ?: securityCenterVm.driverProcessingList.value?.list?.firstOrNull()?.passengerJourneyGuid ?: ""
            info["eco_pax_order_status"] = driverOrder?.orderStatus?.toString()
                ?: securityCenterVm.driverProcessingList.value?.list?.firstOrNull()?.orderStatus?.toString() ?: ""
        }
        info["viewrole"] = userType.toString()
        return info
    }

    // Click reports add the position to the base info. Callers pass position + 1 or a fixed value
    // from openMore.
    private fun buildClickInfo(position: Int): HashMap<String, String> {
        val info = buildBaseInfo()
        info["index"] = position.toString()
        return info
    }

    // 将埋点事件转换为对应的 HiUBT 事件并上报
    private fun reportEvent(event: EcoEvent) {
        // Point events are built directly from their ids. Every other event is mapped by class,
        // and a class that matches no branch produces null, so nothing is tracked.
        val businessInfo = event.businessInfo
        if (event is EcoOthersEvent) {
            val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
            pointEvent.addBusinessInfo(businessInfo)
            HiUBT.getInstance().track(pointEvent)
            return
        }
        val eventClass = event.javaClass
        val ubtEvent: BaseUbtEvent? = when {
            eventClass.isAssignableFrom(EcoPageEvent::class.java) -> {
                val pageEvent = event as EcoPageEvent
                PageViewEvent(pageEvent.categoryId, pageEvent.pageId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoPageOutEvent::class.java) -> {
                val pageOutEvent = event as EcoPageOutEvent
                PageViewOutEvent(pageOutEvent.categoryId, pageOutEvent.pageId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoClickEvent::class.java) -> {
                val clickEvent = event as EcoClickEvent
                ClickButtonEvent(clickEvent.categoryId, clickEvent.pageId, clickEvent.buttonName).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoExposeEvent::class.java) -> {
                val exposeEvent = event as EcoExposeEvent
                ExposeEvent(
                    exposeEvent.categoryId,
                    exposeEvent.pageId,
                    exposeEvent.moduleId,
                    exposeEvent.contentId,
                    exposeEvent.exposureTimes
                ).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            eventClass.isAssignableFrom(EcoCustomEvent::class.java) -> {
                val customEvent = event as EcoCustomEvent
                CustomUbtEvent(customEvent.eventId, customEvent.categoryId).apply {
                    putAllBusinessInfo(businessInfo)
                }
            }
            else -> null
        }
        if (ubtEvent != null) {
            HiUBT.getInstance().track(ubtEvent)
        }
    }

    private fun reportColumnClick(index: Int) {
        // The shared event value is changed in place, so each report carries the business info
        // built at the moment of the click.
        reportEvent(EcoClickEventValues.ECO_CLICK_SECURITY_COLUMN.apply {
            businessInfo = buildClickInfo(index)
        })
    }

    private fun bindListeners() {
        // The exception layout doubles as a retry button that reloads the page data.
        layoutException?.setOnClickListener {
            securityCenterVm.loadSecurityCenterData(userType, journeyType)
        }
        // The click is reported before the item lookup, so it is logged even when no item exists
        // at that position.
        columnAdapter.setOnItemClickListener { adapter, _, position ->
            reportColumnClick(position + 1)
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            if (item is ColumnItem) {
                openWeb(item.url)
            }
        }
        llColumnAll?.setOnClickListener {
            // The fixed argument is reported as the click index. The column footer passes 4 for
            // the same action.
            openMore(5)
        }
        settingAdapter.setOnItemClickListener { adapter, _, position ->
            reportEvent(EcoClickEventValues.ECO_CLICK_SECURITY_SETTING.apply {
                businessInfo = buildClickInfo(position + 1)
            })
            val item = adapter?.getItem(position) as? SettingItem ?: return@setOnItemClickListener
            // Type 1 requires login. With status 1 the contact screen opens directly, otherwise it
            // opens for a result so that an OK return reloads the page. Type 2 also returns
            // through onActivityResult, type 4 opens the item URL, and other types do nothing.
            when (item.type) {
                1 -> {
                    if (!ensureLogin()) return@setOnItemClickListener
                    if (item.status == 1) {
                        EcoSecurityCenterManager.startEmergencyContact(this)
                    } else {
                        EcoSecurityCenterManager.startEmergencyContactForResult(this, emergencyRequestCode)
                    }
                }
                2 -> EcoAutoShareSettingActivity.startForResult(this, autoShareRequestCode, userType)
                4 -> openWeb(item.url)
            }
        }
        // Lessons respond to child-view clicks, not whole-item clicks, and no event is reported
        // for them.
        lessonsAdapter.setOnItemChildClickListener { adapter, _, position ->
            val item = adapter.getItem(position)
            if (item is LessonItem) {
                openWeb(item.url)
            }
        }
        llShareOrder?.setOnClickListener {
            reportEvent(EcoClickEventValues.ECO_CLICK_SHARE_JOURNEY.apply {
                businessInfo = buildBaseInfo()
            })
            if (userType == 1) {
                // When an order came with the Intent, loadPaxShare uses it first, so the list
                // argument is irrelevant and empty.
                if (passengerOrder != null) {
                    loadPaxShare(emptyList())
                } else {
                    loadPaxShare(securityCenterVm.paxProcessingList.value?.list ?: emptyList())
                }
            } else {
                if (driverOrder != null) {
                    loadDriverShare(emptyList())
                } else {
                    loadDriverShare(securityCenterVm.driverProcessingList.value?.list ?: emptyList())
                }
            }
        }
        llCallPolice?.setOnClickListener {
            reportEvent(EcoClickEventValues.ECO_CLICK_CALL_110.apply {
                businessInfo = buildBaseInfo()
            })

            // The passenger order is passed even in the driver role, where it is null.
            EcoOneKeyCallPoliceActivity.start(this, userType, passengerOrder, null, true)
        }
    }

    // An Intent order is shared only when it has driver info, and otherwise nothing happens with
    // no dialog. Without an Intent order, several items open the selection dialog, and one item
    // with a non-blank driver name requests a config with an empty driver guid. Every remaining
    // case shows the empty dialog.
    private fun loadPaxShare(list: List<PaxProcessingInfo>) {
        val order = passengerOrder
        if (order != null) {
            order.takeIf { it.driverInfo != null }?.let {
                securityCenterVm.fetchShareConfig(it.orderGuid, it.driverInfo?.driverGuid ?: "", userType)
            }
            return
        }
        if (list.isNotEmpty()) {
            if (list.size != 1) {
                EcoOrderShareSelectDialog.newInstance(
                    list as ArrayList<PaxProcessingInfo>,
                    roleType = userType
                ).show(supportFragmentManager)
                return
            }
            if (!list.firstOrNull()?.driverName.isNullOrBlank()) {
                securityCenterVm.fetchShareConfig(list[0].orderGuid, "", userType)
                return
            }
        }
        showEmptyDialog()
    }

    private fun loadDriverShare(list: List<DriverProcessingInfo>) {
        val order = driverOrder
        if (order != null) {
            // The journey id prefers the order_guid extra, then the order's first passenger
            // journey, then an empty string.
            val journeyId = orderGuid ?: order.paxJourneys.firstOrNull()?.passengerJourneyGuid ?: ""
            securityCenterVm.fetchShareConfig(journeyId, order.driverJourneyGuid, userType)
        } else if (list.isEmpty()) {
            showEmptyDialog()
        } else if (list.size == 1) {
            securityCenterVm.fetchShareConfig(list[0].passengerJourneyGuid ?: "", list[0].driverJourneyGuid, userType)
        } else {
            EcoOrderShareSelectDialog.newInstance(
                driverOrderList = list as ArrayList<DriverProcessingInfo>,
                roleType = userType
            ).show(supportFragmentManager)
        }
    }

    private fun showEmptyDialog() {
        EcoOrderShareEmptyDialog.newInstance().show(supportFragmentManager)
    }

    private fun onMainResult(result: EcoSecurityMainResult?) {
        if (result != null) {
            renderTips(if (userType == 1) result.passengerTips else result.driverTips)
            renderColumn(result.securityColumn)
            renderSettings(result.ecsortSet)
            renderLessons(result.lessons)
        } else {
            // For a null result, each section is rendered from whatever the view model currently
            // holds, and any section with no data is hidden.
            renderTips(if (userType == 1)
                securityCenterVm.securityMainResult.value?.passengerTips
            else
                securityCenterVm.securityMainResult.value?.driverTips)
            renderColumn(securityCenterVm.securityMainResult.value?.securityColumn)
            renderSettings(securityCenterVm.securityMainResult.value?.ecsortSet)
            renderLessons(securityCenterVm.securityMainResult.value?.lessons)
        }
        // Only a non-null result reveals the content, and a null result swaps in the exception
        // layout.
        showContent(result != null)
    }

    private fun showContent(success: Boolean) {
        if (success) {
            layoutException.gone()
            layoutContent.visible()
        } else {
            layoutException.visible()
            layoutContent.gone()
        }
    }

    private fun renderTips(tips: List<SecurityCenterTip>?) {
        // At most two tips are shown, and any beyond the second are ignored.
        if (tips.isNullOrEmpty()) {
            llTip1.gone()
            llTip2.gone()
        } else {
            // 1条时允许占2行；多条时单行
            if (tips.size == 1) {
                tvTip1.maxLines = 2
            } else {
                tvTip1.maxLines = 1
            }
            llTip1.visible()
            bindTip(tips[0], ivTip1, tvTip1)
            if (tips.size > 1) {
                llTip2.visible()
                bindTip(tips[1], ivTip2, tvTip2)
            } else {
                llTip2.gone()
            }
        }
    }

    private fun bindTip(tip: SecurityCenterTip, imageView: ImageView, textView: TextView) {
        textView.text = tip.content
        // An empty or null icon hides the image so the text sits alone in the row.
        if (!tip.icon.isNullOrEmpty()) {
            imageView.visible()
            Glide.with(this)
                .load(tip.icon)
                .into(imageView)
        } else {
            imageView.gone()
        }
    }

    private fun renderColumn(column: SecurityCenterColumn?) {
        // A missing column or empty item list hides the whole section, so stale items from a
        // previous load stay only in the hidden adapter.
        if (column == null || column.columnItems.isNullOrEmpty()) {
            layoutColumn.gone()
            return
        }
        layoutColumn.visible()
        tvColumnTitle.text = column.title
        columnAdapter.setNewData(column.columnItems)
        // Footers are cleared before one is re-added, so reloading never stacks duplicate "more"
        // footers.
        columnAdapter.removeAllFooterView()
        if (column.moreFlag) {
            val footer = LayoutInflater.from(this).inflate(R.layout.eco_item_security_center_column_more, rvColumn, false)
            // The footer is added at the end of the horizontal row, after the last column item.
            columnAdapter.addFooterView(footer, -1, LinearLayout.HORIZONTAL)
            footer.setOnClickListener { openMore(4) }
        }
    }

    private fun renderSettings(settings: SecurityCenterSettings?) {
        if (settings == null || settings.setList.isNullOrEmpty()) {
            layoutSettings.gone()
            return
        }
        layoutSettings.visible()
        tvSettingsTitle.text = settings.title
        settingAdapter.setNewData(settings.setList)
    }

    private fun renderLessons(lessons: SecurityCenterLessons?) {
        if (lessons == null || lessons.lessonList.isNullOrEmpty()) {
            layoutLessons.gone()
            return
        }
        layoutLessons.visible()
        tvLessonsTitle.text = lessons.title
        lessonsAdapter.setNewData(lessons.lessonList)
    }

    private fun openMore(sort: Int) {
        reportColumnClick(sort)
        // The more-URL is read from the view model's latest result, and a missing or empty value
        // reaches openWeb as null, which opens nothing.
        val more = securityCenterVm.securityMainResult.value?.securityColumn?.moreUrl
        openWeb(if (more.isNullOrEmpty()) null else more)
    }

    // Defaults open an in-app page for a result with no login check, and none of the calls here
    // override them.
    private fun openWeb(url: String?, webViewClient: Boolean = true, needLogin: Boolean = false) {
        if (needLogin) {
            if (!ensureLogin()) return
        }
        url ?: return
        if (webViewClient) {
            val config = EcoWebConfig(this).apply {
                this.url = url
            }
            // Starting for a result lets an OK return reload the page through onActivityResult.
            EcoWebStarter.startWithConfigForResult(config, webRequestCode)
        } else {
            EcoWebStarter.startUrl(this, url)
        }
    }

    // A false result means a login screen was launched, and the caller abandons the action instead
    // of waiting for it.
    private fun ensureLogin(): Boolean {
        if (isLogin()) {
            return true
        }
        LoginActivity.start(this)
        return false
    }

    private fun shareDriverOrder(order: DriverOrderDetail) {
        // The share runs only after the observed share config has been cached, so an order detail
        // that arrives first is dropped.
        shareConfig ?: return
        shareRoute(
            context = this,
            config = shareConfig!!,
            userType = userType,
            carNo = order.vehiclePlateNum.toString(),
            journeyId = orderGuid ?: order.paxJourneys.firstOrNull()?.passengerJourneyGuid ?: "",
            journeyStatus = order.orderStatus ?: 0
        )
    }

    private fun sharePassengerOrder(order: PassengerOrderDetail) {
        shareConfig ?: return
        shareRoute(
            context = this,
            config = shareConfig!!,
            userType = userType,
            carNo = order.driverInfo?.vehiclePlateNum ?: "",
            driverModel = order.driverInfo?.name ?: "",
            journeyId = order.orderGuid,
            journeyStatus = order.status
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
    }

    // The page-view event is sent on every start, including returns from screens launched here,
    // using the order info available at that moment.
    override fun onStart() {
        super.onStart()
        reportEvent(EcoPageEventValues.ECO_PAGE_SECURITY_MAIN.apply {
            businessInfo = buildBaseInfo()
        })
    }

    override fun onStop() {
        super.onStop()
        // The page-out event pairs with the onStart report and fires on every stop.
        reportEvent(EcoPageOutEventValues.ECO_PAGE_OUT_SECURITY_MAIN.apply {
            businessInfo = buildBaseInfo()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns are ignored, and an OK result from the web,
        // emergency-contact or auto-share screens reloads the page data.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == webRequestCode || requestCode == emergencyRequestCode || requestCode == autoShareRequestCode) {
            securityCenterVm.loadSecurityCenterData(userType, journeyType)
        }
    }

    // These image addresses are loaded into the header background and animation view by
    // bindHeadImages.
    companion object {
        const val HEAD_BG_URL =
            "https://resource.example/eco_common_bg_security_center_title.webp"
        const val ANIMATION_URL =
            "https://resource.example/eco_common_security_center_image.webp"
    }
}
