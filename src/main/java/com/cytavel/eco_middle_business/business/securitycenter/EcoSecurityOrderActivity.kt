/*
 * Shows the safety details of one order, as a passenger (userRole 1) or in the driver role, and
 * launches the safety actions tied to that order. onCreate reads the intent extras and works out
 * orderGuid and driverId. It then registers a local login/logout receiver, wires the views and
 * subscribes to SecurityOrderVm. Data reloads through loadSecurityOrderData on resume, on login or
 * logout, on an OK result from a launched screen, and on a tap of the exception layout. Each order
 * result rebinds the tips and list, and a null result swaps in the exception layout. Tracking goes
 * through trackUbtEvent with role-dependent business info.
 */
package com.cytavel.eco_middle_business.business.securitycenter

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco.web.EcoWebConfig
import com.cytavel.eco.web.EcoWebStarter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecurityOrderAdapter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.SecurityCenterOrderItem
import com.cytavel.eco_middle_business.business.securitycenter.dialog.EcoSecurityDriverInfoDialog
import com.cytavel.eco_middle_business.business.securitycenter.vm.SecurityOrderVm
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterOrderTip
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderEntity
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.imageloader.loadImage
import com.cytavel.eco_middle_business.util.shareRoute
import com.cytavel.eco_middle_business.widget.EcoTopAndBottomPaddingDecoration
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.login.LoginActivity
import kotlin.LazyThreadSafetyMode

/**
 * 安全中心-具体订单的安全详情页面
 */
class EcoSecurityOrderActivity : BaseActivity(), LoginOrOutReceiver.OnLoginOrOutListener {
  /**
   * This code and the two below identify the screens opened for a result; onActivityResult treats
   * all three the same and reloads the order data.
   */
  private val webRequestCode = 0

  private val securityRequestCode = 1

  private val autoShareRequestCode = 2

  /**
   * Set from the passenger detail, or from intentOrderGuid when only a driver detail was passed;
   * otherwise it stays empty. It is sent with every load and share request.
   */
  private var orderGuid = ""

  /**
   * The raw order_guid extra; it is used only as the fallback for the driver role.
   */
  private var intentOrderGuid: String? = null

  /**
   * Defaults to 4 when the extra is missing. Only the first load in initViews passes it; later
   * reloads use the three-argument call.
   */
  private var journeyType = 0

  /**
   * Filled only from the passenger detail's driverInfo, so it stays empty in the driver role.
   */
  private var driverId = ""

  private var driverOrderDetail: DriverOrderDetail? = null

  private var passengerOrderDetail: PassengerOrderDetail? = null

  /**
   * A value of 1 selects the passenger branches for tracking and sharing; any other value takes
   * the driver branches.
   */
  private var userRole = 1

  /**
   * Registered in onCreate and unregistered in onDestroy, so login and logout broadcasts reach
   * this screen only while it exists.
   */
  private val loginReceiver = LoginOrOutReceiver()

  // 订单列表
  private val orderAdapter: EcoSecurityOrderAdapter by lazy(LazyThreadSafetyMode.NONE) { EcoSecurityOrderAdapter(this, emptyList()) }

  /**
   * Shared with the RecyclerView so that setOrderItems and refreshContent can scroll it directly.
   */
  private val layoutManager: LinearLayoutManager by lazy(LazyThreadSafetyMode.NONE) { LinearLayoutManager(this) }

  /**
   * Used both as the list's top and bottom padding and as the scroll offset, so a scrolled-to item
   * is not flush against the edge.
   */
  private val extraPadding: Int by lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(R.dimen.padding_15) }

  /**
   * Obtained through ViewModelProviders and scoped to this activity, so the loaded items and index
   * outlive a configuration change.
   */
  private val securityOrderVm: SecurityOrderVm by lazy { ViewModelProviders.of(this).get(SecurityOrderVm::class.java) }

  /**
   * Kept as a Lazy so onDetailClick can use isInitialized to tell whether the dialog already
   * exists; arguments are only attached before its first creation.
   */
  private val driverInfoDialog: Lazy<EcoSecurityDriverInfoDialog> = lazy(LazyThreadSafetyMode.NONE) {
    EcoSecurityDriverInfoDialog()
  }

  // 安全保障列表部分提示信息
  // 展示安全的tips，最多展示两条
  private fun bindSafeCenterTips(list: List<SecurityCenterOrderTip>?) {
    // A null or empty list hides both rows, and items beyond the second are ignored. One tip gets
    // two lines; with two or more tips each gets one line, e.g. size 3 shows tips 0 and 1 with
    // tvTip1 limited to one line.
    if (list?.takeIf { it.isNotEmpty() } != null) {
      findViewById<TextView>(R.id.tvTip1).maxLines = if (list.size == 1) 2 else 1
      findViewById<LinearLayout>(R.id.llTip1).visible()
      bindTip(list[0], findViewById(R.id.ivTip1), findViewById(R.id.tvTip1))
      if (list.size > 1) {
        findViewById<LinearLayout>(R.id.llTip2).visible()
        bindTip(list[1], findViewById(R.id.ivTip2), findViewById(R.id.tvTip2))
      } else {
        findViewById<LinearLayout>(R.id.llTip2).gone()
      }
    } else {
      findViewById<LinearLayout>(R.id.llTip1).gone()
      findViewById<LinearLayout>(R.id.llTip2).gone()
    }
  }

  /**
   * The text is always set; the icon is loaded only when it is non-null and non-empty, otherwise
   * the image view is hidden.
   */
  private fun bindTip(tip: SecurityCenterOrderTip, iv: ImageView, vText: TextView) {
    vText.text = tip.msg
    val icon = tip.icon
    when {
      icon?.length?.takeIf { it > 0 } != null -> {
        iv.visible()
        iv.loadImage(icon)
      }
      else -> iv.gone()
    }
  }

  /**
   * Replaces the adapter data with a full refresh, then scrolls the item at index to the top,
   * offset by extraPadding.
   */
  private fun setOrderItems(list: List<SecurityCenterOrderItem>, index: Int) {
    orderAdapter.setNewData(list)
    orderAdapter.notifyDataSetChanged()
    layoutManager.scrollToPositionWithOffset(index, extraPadding)
  }

  // 切换异常页面和订单列表
  private fun showExceptionLayout(show: Boolean) {
    // The exception layout and the list are never visible together; observeViewModel passes true
    // exactly when the result is null.
    if (show) {
      findViewById<ConstraintLayout>(R.id.layoutException).visible()
      findViewById<RecyclerView>(R.id.recyclerView).gone()
    } else {
      findViewById<ConstraintLayout>(R.id.layoutException).gone()
      findViewById<RecyclerView>(R.id.recyclerView).visible()
    }
  }

  override fun getContentView() = R.layout.activity_eco_security_order

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A cancelled or failed return does nothing, leaving onResume's reload as the only refresh.
    if (resultCode != RESULT_OK) {
      return
    }
    // 从网页或设置页面返回后刷新数据
    when (requestCode) {
      webRequestCode, securityRequestCode, autoShareRequestCode -> {
        securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Missing extras fall back to role 1, journey type 4 and an empty order_guid; details that are
    // absent or of the wrong type become null.
    intent?.run {
      userRole = getIntExtra("user_type", 1)
      passengerOrderDetail = getSerializableExtra("passenger_order_details") as? PassengerOrderDetail
      driverOrderDetail = getSerializableExtra("driver_order_details") as? DriverOrderDetail
      intentOrderGuid = getStringExtra("order_guid") ?: ""
      journeyType = getIntExtra("journey_type", 4)
    }

    // The passenger detail takes priority and supplies both orderGuid and driverId; otherwise a
    // driver detail makes the intent guid the orderGuid. With neither detail, orderGuid stays
    // empty.
    passengerOrderDetail?.let {
      orderGuid = it.orderGuid
      driverId = it.driverInfo?.driverId ?: ""
    } ?: run {
      if (driverOrderDetail != null) {
        orderGuid = intentOrderGuid ?: ""
      }
    }

    // The listener is set before registration so that the first broadcast already reaches
    // onLoginSuccess or onLogoutSuccess.
    loginReceiver.setOnLoginOrOutListener(this)
    LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, IntentFilter().apply {
      addAction("com.cytavel.login.action")
      addAction("com.cytavel.logout.action")
    })

    // initViews starts the first load before observeViewModel subscribes. A LiveData observer
    // still receives the latest value once this lifecycle is started. onResume then loads again,
    // so the first display makes two requests.
    initViews()

    observeViewModel()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the receiver and the ImmersionBar state set up in initViews.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver)
    ImmersionBar.with(this).destroy()
  }

  fun onDataChanged() {
  }

  /**
   * Login and logout both reload with the same arguments, since the order data shown depends on
   * the login state.
   */
  override fun onLoginSuccess() {
    securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId)
  }

  override fun onLogoutSuccess() {
    securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId)
  }

  // 页面每次出现时刷新数据
  override fun onResume() {
    super.onResume()
    securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId)
  }

  override fun onStart() {
    super.onStart()

    // The shared event value gets freshly built business info before each report, so it reflects
    // the current order status.
    val pageEvent = EcoPageEventValues.ECO_PAGE_SECURITY_ORDER
    pageEvent.businessInfo = buildPageBusinessInfo()
    trackUbtEvent(pageEvent)
  }

  override fun onStop() {
    super.onStop()

    // Pairs with the page event in onStart, so each visible period is reported as one view and one
    // page-out.
    val pageOutEvent = EcoPageOutEventValues.ECO_PAGE_OUT_SECURITY_ORDER
    pageOutEvent.businessInfo = buildPageBusinessInfo()
    trackUbtEvent(pageOutEvent)
  }

  private fun openWebUrl(url: String?, needLogin: Boolean) {
    // A null url does nothing. The page opens for a result, and an OK return reloads the order
    // data.
    if (needLogin && !ensureLoggedIn()) {
      return
    }
    url?.apply {
      EcoWebStarter.startWithConfigForResult(EcoWebConfig(this@EcoSecurityOrderActivity).also { it.url = this }, webRequestCode)
    }
  }

  private fun setSecurityCenterEnabled(enabled: Boolean) {
    // Both branches need a login. An enabled status opens emergency contacts for a result so an OK
    // return reloads; otherwise it opens without a result.
    if (!ensureLoggedIn()) {
      return
    }
    if (enabled) {
      EcoSecurityCenterManager.startEmergencyContactForResult(this, securityRequestCode)
    } else {
      EcoSecurityCenterManager.startEmergencyContact(this)
    }
  }

  private fun ensureLoggedIn(): Boolean {
    // When not logged in, it opens the login screen and returns false so the caller stops; the
    // later login broadcast reloads the data.
    return if (isLogin()) {
      true
    } else {
      LoginActivity.start(this)
      false
    }
  }

  // 拨打110
  private fun callPolice() {
    // The click is tracked before launch. Both details are forwarded as they are, and in a given
    // role one of them may be null.
    val clickEvent = EcoClickEventValues.ECO_CLICK_CALL_110_ORDER
    clickEvent.businessInfo = buildPageBusinessInfo()
    trackUbtEvent(clickEvent)
    EcoOneKeyCallPoliceActivity.start(this, userRole, passengerOrderDetail, driverOrderDetail, false)
  }

  // 打开自动分享设置页面
  private fun openAutoShareSetting() {
    // An OK return reloads the order data through autoShareRequestCode.
    EcoAutoShareSettingActivity.startForResult(this, autoShareRequestCode, userRole)
  }

  /**
   * The first call creates the dialog, after which driverInfoDialog.isInitialized() returns true.
   */
  private fun getDriverInfoDialog() = driverInfoDialog.value

  // 初始化视图和监听事件
  private fun initViews() {
    // 状态栏
    ImmersionBar.with(this).statusBarView(R.id.viewStatusBar).init()
    // The top spacer takes the status bar height only when a positive height is reported;
    // otherwise it keeps its layout height.
    val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
    if (statusBarHeight > 0) {
      val params = findViewById<View>(R.id.viewStatusBarTop).layoutParams
      params.height = statusBarHeight
      findViewById<View>(R.id.viewStatusBarTop).layoutParams = params
    }

    findViewById<ImageView>(R.id.ivHeadBg).loadImage("https://resource.cdn.example/eco_common_bg_security_center_title.webp")
    findViewById<ImageView>(R.id.animation_view).loadImage("https://resource.cdn.example/eco_common_security_center_image.webp")

    findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

    // The only load that passes journeyType; all later reloads omit it.
    securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId, journeyType)

    orderAdapter.setOnChildClickListener(object : EcoSecurityOrderAdapter.OnChildClickListener {
      override fun onDetailClick() {
        // This guard stops a dialog transaction on a destroyed activity.
        if (isDestroyed) {
          return
        }
        // Arguments are set only before the dialog is first created, and only when both
        // driverPageInfo and driverCertInfo are non-null. The certificate list holds five entries
        // in a fixed order.
        if (!driverInfoDialog.isInitialized()) {
          securityOrderVm.driverPageInfo?.let {
            securityOrderVm.driverCertInfo?.run {
              val certList = arrayListOf(realName, driverLicense, driverCar, driverFace, driverSafe)
              getDriverInfoDialog().arguments = Bundle().apply {
                putParcelable("driverInfo", it)
                putParcelableArrayList("certList", certList)
              }
            }
          }
        }
        // Before the first show the dialog is null, so `!= true` holds and it shows; a second tap
        // while it is showing is ignored.
        if (getDriverInfoDialog().dialog?.isShowing != true) {
          getDriverInfoDialog().show(supportFragmentManager)
        }
      }

      override fun onSettingClick(settings: SecurityOrderSettings?, entity: SecurityOrderEntity?, index: Int) {
        // The tap is tracked with the setting's name, or an empty title when settings is null.
        val clickEvent = EcoClickEventValues.ECO_CLICK_SECURITY_FUNCTION
        clickEvent.businessInfo = buildBusinessInfo(settings?.name ?: "")
        trackUbtEvent(clickEvent)

        settings?.run {
          // Type 1 opens emergency contacts, type 2 auto-share settings, and type 4 a web page
          // without a login check. Any other type, or null settings, is only tracked.
          when (type) {
            1 -> {
              setSecurityCenterEnabled(isStatusOn)
            }
            2 -> {
              openAutoShareSetting()
            }
            4 -> {
              openWebUrl(url, false)
            }
          }
        }
      }
    })
    // The list uses the shared layoutManager, and its decoration pads the top and bottom by
    // extraPadding.
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
    findViewById<RecyclerView>(R.id.recyclerView).adapter = orderAdapter
    findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(EcoTopAndBottomPaddingDecoration(extraPadding, extraPadding))

    // 拨打110
    findViewById<LinearLayout>(R.id.llCallPolice).setOnClickListener {
      callPolice()
    }

    // 上传行程
    findViewById<LinearLayout>(R.id.llShareOrder).setOnClickListener {
      val clickEvent = EcoClickEventValues.ECO_CLICK_SHARE_JOURNEY_ORDER
      clickEvent.businessInfo = buildPageBusinessInfo()
      trackUbtEvent(clickEvent)
      // Only requests the share config; the share itself starts in the shareConfigLiveData
      // observer.
      securityOrderVm.loadShareConfig(userRole, orderGuid)
    }

    // 异常页面点击重新加载
    findViewById<ConstraintLayout>(R.id.layoutException).setOnClickListener {
      // Retries the same load that failed; a non-null result switches back to the list.
      securityOrderVm.loadSecurityOrderData(userRole, orderGuid, driverId)
    }
  }

  /**
   * Holds the same keys as buildPageBusinessInfo plus a title. For example, role 1 with a
   * passenger status of 3 yields status "3", viewrole "1" and the setting's name as the title.
   */
  private fun buildBusinessInfo(title: String): HashMap<String, String> {
    val map = hashMapOf<String, String>()
    if (userRole == 1) {
      map["eco_pax_order_guid"] = passengerOrderDetail?.orderGuid.orEmpty()
      map["eco_pax_order_status"] = passengerOrderDetail?.status?.toString() ?: ""
    } else {
      map["eco_pax_order_guid"] = orderGuid
      map["eco_pax_order_status"] = driverOrderDetail?.orderStatus?.toString()
          ?: ""
    }
    map["viewrole"] = userRole.toString()
    map["title"] = title
    return map
  }

  // 监听数据变化
  private fun observeViewModel() {
    // Every emission rebinds the tips and list. With a null result the tips hide and the exception
    // layout replaces the list.
    securityOrderVm.orderResultLiveData.observe(this, Observer { result ->
      refreshContent()
      showExceptionLayout(result == null)
    })
    // For a passenger it shares only when a passenger detail exists. In the driver role it needs a
    // driver detail with at least one passenger journey and uses the first journey's status;
    // otherwise nothing is shared.
    securityOrderVm.shareConfigLiveData.observe(this, Observer { shareConfigInfo ->
      if (userRole == 1) {
        passengerOrderDetail?.run {
          shareRoute(
              this@EcoSecurityOrderActivity,
              shareConfigInfo,
              userRole,
              driverInfo?.vehiclePlateNum.orEmpty(),
              driverInfo?.name.orEmpty(),
              this@EcoSecurityOrderActivity.orderGuid,
              status
          )
        }
      } else {
        driverOrderDetail?.let { detail ->
          detail.paxJourneys.firstOrNull()?.let { journey ->
            shareRoute(
                this@EcoSecurityOrderActivity,
                shareConfigInfo,
                userRole,
                detail.vehiclePlateNum ?: "",
                journeyId = this@EcoSecurityOrderActivity.orderGuid,
                journeyStatus = journey.orderStatus
            )
          }
        }
      }
    })
  }

  private fun refreshContent() {
    // Reads the current LiveData value and the view model's items and index instead of taking a
    // parameter.
    val result = securityOrderVm.orderResultLiveData.value
    bindSafeCenterTips(result?.safeCenterTips)

    setOrderItems(securityOrderVm.items, securityOrderVm.currentIndex)
    layoutManager.scrollToPositionWithOffset(securityOrderVm.currentIndex, extraPadding)
  }

  // 将业务埋点事件转换为对应的HiUBT事件并上报
  private fun trackUbtEvent(event: EcoEvent) {
    val businessInfo = event.businessInfo
    // Point events are checked first and sent as BasePointUbtEvent, then the method returns.
    if (event is EcoOthersEvent) {
      val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
      pointEvent.addBusinessInfo(businessInfo)
      HiUBT.getInstance().track(pointEvent)
      return
    }
    // Each branch matches when the event's runtime class equals the listed class or is one of its
    // supertypes. The first match wins, in the order page, page-out, click, expose, custom.
    val eventClass = event.javaClass
    val ubtEvent: BaseUbtEvent? = when {
      eventClass.isAssignableFrom(EcoPageEvent::class.java) -> {
        val pageEvent = event as EcoPageEvent
        PageViewEvent(pageEvent.categoryId, pageEvent.pageId).apply { putAllBusinessInfo(businessInfo) }
      }
      eventClass.isAssignableFrom(EcoPageOutEvent::class.java) -> {
        val pageOutEvent = event as EcoPageOutEvent
        PageViewOutEvent(pageOutEvent.categoryId, pageOutEvent.pageId).apply { putAllBusinessInfo(businessInfo) }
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
        ).apply { putAllBusinessInfo(businessInfo) }
      }
      eventClass.isAssignableFrom(EcoCustomEvent::class.java) -> {
        val customEvent = event as EcoCustomEvent
        CustomUbtEvent(customEvent.eventId, customEvent.categoryId).apply { putAllBusinessInfo(businessInfo) }
      }
      else -> null
    }
    // An event that matches no branch is dropped without being reported.
    if (ubtEvent != null) {
      HiUBT.getInstance().track(ubtEvent)
    }
  }

  // 埋点需要的业务情报
  private fun buildPageBusinessInfo(): HashMap<String, String> {
    // Passenger role takes the guid and status from the passenger detail; the driver role uses
    // orderGuid and the driver order status. A missing detail leaves the status empty.
    val map = hashMapOf<String, String>()
    if (userRole == 1) {
      map["eco_pax_order_guid"] = passengerOrderDetail?.orderGuid.orEmpty()
      map["eco_pax_order_status"] = passengerOrderDetail?.status?.toString() ?: ""
    } else {
      map["eco_pax_order_guid"] = orderGuid
      map["eco_pax_order_status"] = driverOrderDetail?.orderStatus?.toString()
          ?: ""
    }
    map["viewrole"] = userRole.toString()
    return map
  }
}
