/*
 * A card that lists an order's safety-guarantee entries and lets the user turn in-trip sound
 * recording on and off from a switch in that list. initView stores the order fields and asks a
 * view model for the entries. The LiveData observers set up in init then react in order: a
 * guarantee result shows the list, a record status checks authorization and permission, and a
 * submit result starts or stops recording and corrects the switch. Callbacks from SCAudioManager
 * keep the switch and its chronometer in step with whichever order is recording. The view model is
 * scoped to the host FragmentActivity, so the context must be one.
 */
package com.cytavel.middle.securitycenter.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.adapter.SafeGuaranteeTopAdapter
import com.cytavel.middle.securitycenter.audiorecord.SCAudioListener
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.entity.AudioIntent
import com.cytavel.middle.securitycenter.entity.SCSafeGuaranteeRefreshEvent
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.GuaranteeEntry
import com.cytavel.middle.securitycenter.net.result.SafeGuaranteeResult
import com.cytavel.middle.securitycenter.net.state.isLoggedIn
import com.cytavel.middle.securitycenter.util.ChronometerFormatFix
import com.cytavel.middle.securitycenter.util.hasRecordPermission
import com.cytavel.middle.securitycenter.util.showConfirmDialog
import com.cytavel.middle.securitycenter.vm.SafeGuaranteeVm
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.ui.widget.HMUIToast
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SCAudioListener so the recording manager can push start, stop, error and upload
 * events back into this card.
 */
class SCSafeGuaranteeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SCAudioListener {

    /**
     * The order fields stay null until initView runs. startRecord needs orderGuid, orderStatus and
     * userType all set, and the record-status observer dereferences userType with !!.
     */
    private var orderGuid: String? = null
    private var driverOrderGuid: String? = null
    private var orderStatus: Int? = null
    private var userType: Int? = null

    /**
     * Set through setOnAdEventListener and told whether the guarantee data loaded or failed.
     */
    private var safeEventListener: SCSafeGuaranteeView.OnSafeEventListener? = null

    /**
     * Obtained from the host activity's ViewModelProvider, so other views in the same activity
     * share this instance; the cast throws if the context is not a FragmentActivity.
     */
    private val safeGuaranteeVm: SafeGuaranteeVm by lazy {
        ViewModelProvider(context as FragmentActivity)
                .get(SafeGuaranteeVm::class.java)
    }

    /**
     * Being lazy, the adapter reads orderGuid once, on first use inside the guarantee observer. A
     * later change to orderGuid does not reach it, and it receives "" if orderGuid was still null
     * at that moment.
     */
    private val topAdapter by lazy {
        SafeGuaranteeTopAdapter(R.layout.item_sc_trip_safe_guarantee, orderGuid ?: "")
    }


    /**
     * Observers are registered here, before initView has supplied any order data, and the card
     * stays hidden until a non-null guarantee result arrives.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.sc_safe_guarantee_view, this)
        visibility = View.GONE
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initObserver()
    }

    /**
     * 打开紧急联系人
     */
    private fun openEmergencyContactSetting(guaranteeEntry: GuaranteeEntry) {
        // A logged-out user goes to the login route, and no refresh is marked in that case.
        if (!isLoggedIn()){
            HelloRouter.build(context, "/user/login").start()
            return
        }

        try {
            context?.let {
                val intent = Intent().apply {
                    // The target activity is addressed by class-name string; if it cannot be
                    // resolved, startActivity throws and the catch below swallows it before
                    // pendingRefresh is set.
                    setClassName(it, "com.cytavel.hitch.business.securitycenter.EmergencyContactActivity")
                }
                it.startActivity(intent)
            }
            // Reached only when the launch did not throw, so pendingRefresh is flagged only when
            // another page actually opened.
            safeGuaranteeVm.pendingRefresh.value = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开h5页面
     */
    private fun openH5(url: String?, guaranteeEntry: GuaranteeEntry) {
        // A null url does nothing, not even the pending-refresh flag; surrounding whitespace is
        // trimmed before launching.
        url?.let {
            val starter = WebStarter.with(context)
            starter.url(it.trim()).start()
            safeGuaranteeVm.pendingRefresh.value = true
        }
    }

    /**
     * Runs from the guarantee observer on every emission, so the audio-listener registration and
     * the adapter callbacks are set up again on each load.
     */
    private fun initListener() {
        SCAudioManager.addListener(this)
        topAdapter.let { adapter ->
            adapter.setOnItemClickListener { adapter, view, position ->
                adapter.getItem(position).let innerLet@{
                    // Rows that are not GuaranteeEntry are ignored.
                    if (it !is GuaranteeEntry) {
                        return@innerLet
                    }

                    when (it.itemId) {
                        "CONTACT" -> {
                            openEmergencyContactSetting(it)
                            // The status sent is 1 when buttonLabel equals "" and 0 otherwise; for
                            // example, a label "Set up" gives 0.
                            clickUBT(it.itemName, "", if(TextUtils.equals("", it.buttonLabel)) 1 else 0)
                        }
                        "INSURE" -> {
                            openH5(it.url, it)
                            clickUBT(it.itemName, it.url, if(TextUtils.equals("", it.buttonLabel)) 1 else 0)
                        }
                        else -> {
                            return@innerLet
                        }
                    }
                }

            }

            // Only the SOUND_RECORD row reacts. Switching on starts the enable flow in the view
            // model; switching off submits a disabled status, skipped when orderGuid is null.
            topAdapter.setOnSwitchChangeListener { guarantee, state, _ ->
                if (guarantee.itemId == "SOUND_RECORD") {
                    if (state) {
                        safeGuaranteeVm.enableSoundRecord()
                    } else {
                        orderGuid?.let {
                            safeGuaranteeVm.updateSoundStatus(it, false)
                        }
                    }
                    clickUBT(guarantee.itemName, "", if(state) 1 else 0)
                }

            }

            // A retry clears the stored sound status for the current order.
            topAdapter.setOnRetryListener {
                safeGuaranteeVm.clearSoundStatus(orderGuid)
            }

        }

    }

    /**
     * Tracks a tool click with the journey guid, the row title, any jump url and a 0/1 status.
     */
    private fun clickUBT(buttonTip: String?, url: String?, switchStatus: Int) {
        val clickEvent = ClickButtonEvent("risk", "Risk_safetytools",
                "RISK_SAFETYTOOLS_CLICK").apply {
            putBusinessInfo("click_from", 2)
            putBusinessInfo("pax_journey_guid", orderGuid)
            putBusinessInfo("buttontitle", buttonTip)
            putBusinessInfo("jumpUrl", url)
            putBusinessInfo("tools_status", switchStatus)
        }
        HiUBT.getInstance().track(clickEvent)
    }

    private fun initObserver() {
        // Without a FragmentActivity no observers are registered, though the lazy view model
        // access elsewhere would already fail on the same cast.
        val context = context as? FragmentActivity ?: return

        // A null result is treated as a load failure: the listener is told and the card is hidden.
        safeGuaranteeVm.guaranteeResult.observe(context, Observer<SafeGuaranteeResult?> {
            if (it == null) {
                safeEventListener?.onSafeFailedToLoad()
                visibility = View.GONE
                return@Observer
            } else {
                visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.recyclerViewTopTitleView).text = it.guaranteeTitle
            // The layout manager and adapter are assigned again on each emission before new data
            // is set.
            findViewById<RecyclerView>(R.id.recyclerViewTopView).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.recyclerViewTopView).adapter = topAdapter
            initListener()
            topAdapter.setNewData(it.guaranteeItem)

            // Switch and chronometer sync waits for the next layout so getViewByPosition can find
            // bound rows. The listener removes itself, so it fires once per emission.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setAudioRecordState()
                    safeEventListener?.onSafeLoaded()
                }
            })
        })

        // A null status means the enable request produced nothing usable, so the switch falls back
        // to off.
        safeGuaranteeVm.recordStatus.observe(context, Observer<GetRecordStatusResult?> {
            val ctx = context ?: return@Observer
            if (it == null) {
                getSwitchBtn()?.setCheckedNoEvent(false)
                return@Observer
            }

            // "1" means already authorized and moves on to the permission check. Any other value
            // opens the authorization page, whose result comes back through handleActivityResult,
            // and resets the switch meanwhile. That branch throws if userType is still null.
            if (it.soundAuthStatus == "1") { // 已经授权
                doAuthSureAction()
            } else {
                // 未授权 去录制权限页面
                SecurityCenterStarter.startRecordAuthPage(
                        ctx, 3, "", userType!!, orderGuid, orderStatus
                        , object : SecurityCenterStarter.OnSecurityCenterCompleteListener {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        handleActivityResult(requestCode, resultCode, data)
                    }

                    override fun onArrival() {}

                    override fun onLost() {}
                })

                getSwitchBtn()?.setCheckedNoEvent(false)
            }
        })

        // The cases are: success and enabled turns the switch on and starts recording; success and
        // disabled turns it off. Failure while enabling stops any recording and turns it off.
        // Failure while disabling turns it off and stops recording if the server rejected it;
        // otherwise the switch stays on and a toast explains why recording cannot stop.
        safeGuaranteeVm.submitResult.observe(context, Observer<SafeGuaranteeVm.SubmitResult> {
            if (it.isSuccess) { // 提交结果
                if (it.isEnabled) {// 真正开始 或 停止录制
                    getSwitchBtn()?.setCheckedNoEvent(true)// 提交成功  但此时音频录制并还没有开始

                    startRecord()
                } else {
                    getSwitchBtn()?.setCheckedNoEvent(false)
                }
            } else {
                if (it.isEnabled) {
                    context?.let { ctx -> SCAudioManager.stopRecord(ctx) }
                    getSwitchBtn()?.setCheckedNoEvent(false)
                    return@Observer
                }
                
                if (it.isRejected) { // 此时为关闭录制
                    getSwitchBtn()?.setCheckedNoEvent(false)
                    context?.let { ctx -> SCAudioManager.stopRecord(ctx) }
                } else {
                    getSwitchBtn()?.setCheckedNoEvent(true)
                    context?.let { ctx ->
                        HMUIToast.toastLong(
                                ctx, it.message ?: ctx.getString(R.string.sc_record_status_detail_can_not_stop))
                    }
                }
            }
        })
    }

    /**
     * Finds the first SOUND_RECORD entry in the current result and returns that row's switch view.
     * With items [CONTACT, SOUND_RECORD] it looks at position 1. It returns null when there are no
     * items, no such entry, or the row is not currently laid out.
     */
    private fun getSwitchBtn(): SwitchButton? {
        val items = safeGuaranteeVm.guaranteeResult.value?.guaranteeItem

        if (items.isNullOrEmpty()) {
            return null
        }

        items.forEachIndexed { index, guaranteeEntry ->
            if (guaranteeEntry.itemId == "SOUND_RECORD") { // 录音
                return topAdapter.getViewByPosition(findViewById<RecyclerView>(R.id.recyclerViewTopView),
                        index, R.id.record_detail_switch) as? SwitchButton
            }
        }

        return null
    }

    /**
     * Recording starts only when all three order fields are known; otherwise it logs and puts the
     * switch back to off.
     */
    private fun startRecord() {
        if (!TextUtils.isEmpty(orderGuid) && orderStatus != null && userType != null) {
            context?.let {
                SCAudioManager.startRecord(it, AudioIntent(orderGuid!!, driverOrderGuid,
                        orderStatus!!, userType!!, "1003"))
            }
        } else {
            Logger.d("startRecord orderGuid=" + orderGuid + " orderStatus=" + orderStatus + " userType=" + userType + "  do nothing")
            getSwitchBtn()?.setCheckedNoEvent(false)
        }
    }

    /**
     * With no order guid this does nothing. With the record permission it submits enabled=true,
     * whose outcome arrives in submitResult. Without it, it clears the status, turns the switch
     * off and asks the user to grant permission in settings.
     */
    private fun doAuthSureAction() {
        val guid = orderGuid
        if (TextUtils.isEmpty(guid)) {
            return
        }

        if (context != null && hasRecordPermission(context)) { //已经有权限
            safeGuaranteeVm.updateSoundStatus(guid!!, true)
        } else {
            // 录音权限为空
            safeGuaranteeVm.clearSoundStatus(guid)
            getSwitchBtn()?.setCheckedNoEvent(false)
            showPermissionDeniedDialog()
        }
    }

    /**
     * Public entry point that hosts call with the order's data. It flags a pending refresh and
     * then requests the guarantee list for that order.
     */
    fun initView(orderGuid: String, driverOrderGuid: String?, orderStatus: Int, userType: Int) {
        this.orderGuid = orderGuid
        this.driverOrderGuid = driverOrderGuid
        this.orderStatus = orderStatus
        this.userType = userType

        safeGuaranteeVm.pendingRefresh.value = true
        safeGuaranteeVm.loadGuarantee(orderGuid)
    }

    /**
     * Whatever orderId starts, the UI is resynced from SCAudioManager's current state; orderId is
     * only logged.
     */
    override fun onRecordStart(orderId: String) {// 录制开始
        Logger.info("SafeGuaranteeTopAdapter onRecordStart target=" + orderGuid + "  currentOrderId=" + orderId)

        setAudioRecordState()
    }

    /**
     * As with start, the UI is recomputed from the manager's state instead of trusting orderId.
     */
    override fun onRecordStop(orderId: String) {
        Logger.info("SafeGuaranteeTopAdapter onRecordStop target=" + orderGuid + "  currentOrderId=" + orderId + " ")

        setAudioRecordState()

    }

    /**
     * The switch shows on and the chronometer runs from the manager's start time only when the
     * manager is recording this same order. Otherwise the switch is off, the chronometer is
     * stopped and shows its placeholder text. Animation is skipped in both cases.
     */
    private fun setAudioRecordState() {
        val items = safeGuaranteeVm.guaranteeResult.value?.guaranteeItem

        if (items.isNullOrEmpty()) {
            return
        }

        items.forEachIndexed { index, guaranteeEntry ->
            if (guaranteeEntry.itemId == "SOUND_RECORD") { // 录音
                val switchBtn = topAdapter.getViewByPosition(findViewById<RecyclerView>(R.id.recyclerViewTopView),
                        index, R.id.record_detail_switch) as? SwitchButton
                val chronometer = topAdapter.getViewByPosition(findViewById<RecyclerView>(R.id.recyclerViewTopView),
                        index, R.id.view_chronometer) as? Chronometer

                val startTime = SCAudioManager.getCurrentStartTime()
                val currentGuid = SCAudioManager.getCurrentOrderGuid()
                if (!TextUtils.isEmpty(currentGuid) && currentGuid == orderGuid && startTime != null) {// 录音开始
                    switchBtn?.setCheckedImmediatelyNoEvent(true)
                    chronometer?.setOnChronometerTickListener(ChronometerFormatFix())
                    chronometer?.base = startTime
                    chronometer?.start()
                } else { // 录音结束
                    switchBtn?.setCheckedImmediatelyNoEvent(false)
                    chronometer?.stop()
                    chronometer?.text = context?.getString(R.string.sc_safe_guarantee_start_time)
                }
            }
        }
    }

    /**
     * Errors are only logged; the switch is corrected elsewhere by the stop callback or the submit
     * result.
     */
    override fun onRecordError(orderId: String, errorCode: Int, errorMsg: String) {
        Logger.d("SafeGuaranteeTopAdapter onRecordError target=" + orderGuid + "  currentOrderId=" + orderId)
    }

    /**
     * Uses the server title if present, otherwise a default success string, and toasts only when
     * the host activity is the top activity. The toast is shown for any orderId.
     */
    override fun onUploadComplete(orderId: String, title: String?, content: String?) {// 上传完成
        val toastTxt = if (TextUtils.isEmpty(title)) {
            context?.getString(R.string.sc_safe_guarantee_upload_success)
        } else {
            title
        }

        if (toastTxt.isNullOrEmpty()) {
            return
        }

        (context as? Activity)?.let {
            val activity = ActivityUtils.getTopActivity()
            if (it == activity) { // 当前activity栈顶
                HMUIToast.toastLong(context, toastTxt)
            }
        }

    }

    /**
     * The negative button only tracks "2". The positive button opens the app's permission
     * settings, tracks "1", and on return retries doAuthSureAction if recording permission is now
     * granted.
     */
    private fun showPermissionDeniedDialog() {
        showConfirmDialog(
                context as FragmentActivity,
                context.getString(R.string.sc_record_audio_permission_title),
                context.getString(R.string.sc_record_audio_permission_subtitle),
                context.getString(R.string.sc_record_audio_permission_negative),
                context.getString(R.string.sc_record_audio_permission_positive),
                true,
                {
                    floatDialogAuthUBT("2")
                },
                {
                    AndPermission.with(context)
                            .runtime()
                            .setting()
                            .onComeback {
                                if (hasRecordPermission(context)) {
                                    doAuthSureAction()
                                }
                            }
                            .start()
                    floatDialogAuthUBT("1")
                })
    }

    /**
     * Tracks which button of the permission dialog was pressed, tied to the journey guid.
     */
    private fun floatDialogAuthUBT(buttonName: String) {
        val clickEvent = ClickButtonEvent("risk", "Risk_safetytools",
                "risk_safetytools_Float").apply {
            putBusinessInfo("click_from", 2)
            putBusinessInfo("pax_journey_guid", orderGuid)
            putBusinessInfo("buttonname", buttonName)
        }
        HiUBT.getInstance().track(clickEvent)
    }

    /**
     * Handles only request code 1 with RESULT_OK and non-null data. A resultAuth of 1 or 2 turns
     * the switch on when permission already exists and then continues through doAuthSureAction.
     * Other values, including the -1 default, are ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getIntExtra("resultAuth", -1)
                    Logger.info("onActivityResult  result=" + result)

                    when (result) {
                        1, 2 -> { //安全录音授权结果
                            context ?: return
                            // 有音频权限
                            if (hasRecordPermission(context)) {
                                getSwitchBtn()?.setCheckedNoEvent(true)
                            }

                            doAuthSureAction()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: SCSafeGuaranteeRefreshEvent) {
    }

    /**
     * 页面显示时重置安心保障数据
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        // Every time the window becomes visible with a non-empty orderGuid the list is reloaded;
        // pendingRefresh is not checked here.
        super.onWindowVisibilityChanged(visibility)
        orderGuid?.let {
            if (visibility == View.VISIBLE && !it.isNullOrEmpty()) {
                safeGuaranteeVm.loadGuarantee(it)
            }
        }

    }

    private fun pageViewInUBT(){
        val pageViewEvent = PageViewEvent("risk", "Risk_safetytools").apply {
            putBusinessInfo("pax_journey_guid", orderGuid)
            putBusinessInfo("click_from", 2)
        }
        HiUBT.getInstance().track(pageViewEvent)
    }

    private fun pageViewOutUBT(){
        val pageViewEvent = PageViewOutEvent("risk", "Risk_safetytools").apply {
            putBusinessInfo("pax_journey_guid", orderGuid)
            putBusinessInfo("click_from", 2)
        }
        HiUBT.getInstance().track(pageViewEvent)
    }

    /**
     * Sends the page-view event each time the card attaches to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pageViewInUBT()
    }

    /**
     * Undoes the EventBus and audio-listener registrations and detaches the activity from the view
     * model. The audio listener is added again only when a later load runs initListener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        SCAudioManager.removeListener(this)

        context?.let {
            if (it is FragmentActivity) {
                safeGuaranteeVm.detachOwner(it)
            }
        }

        pageViewOutUBT()
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnAdEventListener(listener: SCSafeGuaranteeView.OnSafeEventListener?): SCSafeGuaranteeView {
        safeEventListener = listener
        return this
    }

    /**
     * An abstract class with empty open callbacks, so callers override only the events they care
     * about.
     */
    abstract class OnSafeEventListener {
        open fun onSafeLoaded() {}
        /**
         * 失败回调
         */
        open fun onSafeFailedToLoad() {}
    }

}
