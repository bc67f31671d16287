/*
 * Shows a trip's safety tools and safety tips, and drives the order's in-trip sound recording
 * switch. Arguments are read into fields in onCreate, seeded into SafeGuaranteeVm in
 * onViewCreated, and rendered from the ViewModel's guaranteeResult, which onResume reloads.
 * Toggling the record switch calls the ViewModel. Its recordStatus and submitResult outcomes are
 * observed to run the authorization page, the runtime permission prompt and SCAudioManager start
 * or stop. SCAudioManager callbacks then sync the chronometer and switch of the recording row. The
 * audio listener added in initListeners is removed in onDestroy, and page view and page-out events
 * bracket onCreate and onDestroy.
 */
package com.cytavel.middle.securitycenter.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.adapter.SafeGuaranteeTipListAdapter
import com.cytavel.middle.securitycenter.adapter.SafeGuaranteeTopAdapter
import com.cytavel.middle.securitycenter.audiorecord.SCAudioListener
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.entity.AudioIntent
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.result.GuaranteeEntry
import com.cytavel.middle.securitycenter.net.result.SafeGuaranteeResult
import com.cytavel.middle.securitycenter.util.ChronometerFormatFix
import com.cytavel.middle.securitycenter.util.isRecordPermissionGranted
import com.cytavel.middle.securitycenter.util.showConfirmDialogFragment
import com.cytavel.middle.securitycenter.vm.SafeGuaranteeVm
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.ui.widget.HMUIToast
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.dialog_sc_trip_safe_guarantee.*

class SCTripSafeGuaranteeDialog : SCBaseDialog(), SCAudioListener {
    // Initial payload from the arguments; it is only used to seed the ViewModel, and all later
    // rendering reads guaranteeResult instead.
    private var safeGuaranteeInfo: SafeGuaranteeResult? = null
    private var orderGuid: String? = null
    private var driverOrderGuid: String? = null
    // Bundle.getInt returns 0 for a missing key, so once arguments exist these two fields are
    // non-null; they stay null only when the dialog has no arguments.
    private var orderStatus: Int? = null
    private var userType: Int? = null

    // Scoped to this dialog instance through ViewModelProviders.of(this), so the ViewModel
    // survives configuration changes of this fragment.
    private val safeGuaranteeVm: SafeGuaranteeVm by lazy {
        ViewModelProviders.of(this).get(SafeGuaranteeVm::class.java)
    }
    // The lazy block reads orderGuid on first access; that first access happens in onViewCreated,
    // after onCreate has set orderGuid, so the adapter gets the real id rather than the empty
    // fallback.
    private val topAdapter: SafeGuaranteeTopAdapter by lazy {
        SafeGuaranteeTopAdapter(R.layout.item_sc_trip_safe_guarantee, orderGuid ?: "")
    }
    private val tipsAdapter: SafeGuaranteeTipListAdapter by lazy {
        SafeGuaranteeTipListAdapter(R.layout.item_sc_trip_safe_guarantee_tips)
    }

    // The two labels are compared with an entry's buttonLabel to derive the 1/0 tools_status sent
    // with tool clicks.
    companion object {

        const val STATUS_CONFIGURED = "已设置"
        const val STATUS_EFFECTIVE = "已生效"

        /**
         * The bundle keys here must match the reads in onCreate; driverOrderGuid may be null and
         * is passed through to the AudioIntent unchanged.
         */
        fun newInstance(
                data: SafeGuaranteeResult,
                appletType: Int,
                orderGuid: String,
                driverOrderGuid: String?,
                orderStatus: Int
        ): SCTripSafeGuaranteeDialog {
            val dialog = SCTripSafeGuaranteeDialog()
            val bundle = Bundle().apply {
                putParcelable("SafeGuaranteeInfo", data)
                putString("orderGuid", orderGuid)
                putString("driverOrderGuid", driverOrderGuid)
                putInt("userType", appletType)
                putInt("orderStatus", orderStatus)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The non-null assertion throws when arguments exist but lack the parcel, so the null
            // check in onViewCreated only covers a missing arguments bundle.
            safeGuaranteeInfo = getParcelable<SafeGuaranteeResult>("SafeGuaranteeInfo")!!
            orderGuid = getString("orderGuid")
            driverOrderGuid = getString("driverOrderGuid")
            orderStatus = getInt("orderStatus")
            userType = getInt("userType")
        }
        reportPageView()
    }

    override fun onDestroy() {
        super.onDestroy()
        SCAudioManager.removeListener(this)
        safeGuaranteeVm.detachOwner(this)
        reportPageViewOut()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sc_trip_safe_guarantee
    }

    override fun getTheme(): Int {
        return R.style.sc_dialog_theme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any missing required value closes the dialog before views are wired; for example an
        // empty orderGuid dismisses it at once.
        if (safeGuaranteeInfo == null
            || TextUtils.isEmpty(orderGuid)
            || orderStatus == null
            || userType == null) {
            dismiss()
            return
        }

        recyclerViewTop.layoutManager = LinearLayoutManager(context)
        recyclerViewTop.adapter = topAdapter

        recyclerViewTips.layoutManager = LinearLayoutManager(context)
        recyclerViewTips.adapter = tipsAdapter

        // 将初始数据同步到 ViewModel
        safeGuaranteeVm.guaranteeResult.value = safeGuaranteeInfo

        // Listeners go first so the audio callbacks are registered, then the seeded value is
        // drawn, and the observers re-render on later ViewModel updates.
        initListeners()
        renderGuaranteeResult()
        observeData()
    }

    private fun initListeners() {
        // 添加录音监听
        SCAudioManager.addListener(this)
        // Only CONTACT and INSURE entries react to row clicks; other item ids are ignored. The
        // tracked status is 1 when the label equals the matching status constant, else 0.
        topAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position)
            if (item is GuaranteeEntry) {
                when (item.itemId) {
                    "CONTACT" -> {
                        openEmergencyContact(item)
                        trackToolClick(item.itemName, "", if (TextUtils.equals(STATUS_CONFIGURED, item.buttonLabel)) 1 else 0)
                    }
                    "INSURE" -> {
                        openWebPage(item.url, item)
                        trackToolClick(item.itemName, item.url, if (TextUtils.equals(STATUS_EFFECTIVE, item.buttonLabel)) 1 else 0)
                    }
                }
            }
        }
        // Only the SOUND_RECORD row handles switch changes. Turning it on asks the ViewModel to
        // enable recording, while turning it off sends a false status for the order, whose outcome
        // arrives through submitResult.
        topAdapter.setOnSwitchListener { item, isOpen, _ ->
            if (item.itemId == "SOUND_RECORD") {
                if (isOpen) {
                    safeGuaranteeVm.enableSoundRecord()
                } else {
                    orderGuid?.let { safeGuaranteeVm.updateSoundStatus(it, false) }
                }
                trackToolClick(item.itemName, "", if (isOpen) 1 else 0)
            }
        }

        // Retry clears the stored sound status for this order.
        topAdapter.setOnRetryListener {
            safeGuaranteeVm.clearSoundStatus(orderGuid)
        }

        tvClose.setOnClickListener {
            dismiss()
        }
    }

    private fun observeData() {
        safeGuaranteeVm.guaranteeResult.observe(this, Observer { result: SafeGuaranteeResult? ->
            renderGuaranteeResult()
        })
        // A null status resets the switch off, auth status "1" goes straight to the permission
        // check, and any other value opens the authorization page.
        safeGuaranteeVm.recordStatus.observe(this, Observer { result: GetRecordStatusResult? ->
            if (context == null) {
                return@Observer
            }
            if (result == null) {
                findRecordSwitch()?.setCheckedNoEvent(false)
                return@Observer
            }
            if (result.soundAuthStatus == "1") {
                //已经授权，可以去申请
                startRecordFlow()
                return@Observer
            }
            // The non-null userType relies on the onViewCreated guard, which runs before observers
            // are registered; the auth page result comes back through handleActivityResult.
            SecurityCenterStarter.startRecordAuthPage(context!!, 3, "1003", userType!!,
                orderGuid, orderStatus, object : SecurityCenterStarter.OnSecurityCenterCompleteListener {
                override fun onArrival() {
                }

                override fun onLost() {
                }

                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    handleActivityResult(requestCode, resultCode, data)
                }
            })
            //如果状态为false  刷新ui  保证正常  后续会有回调到onActivityResult
            //敏感按钮  所有的值改变 都需要在回调设置   不能改默认值
            findRecordSwitch()?.setCheckedNoEvent(false)
        })
        // Switch outcome rules: success while enabling turns it on and starts recording; success
        // while disabling turns it off. A failed disable that was rejected turns it off and stops
        // recording. A failed disable that was not rejected keeps it on and shows the server
        // message or a default text. A failed enable stops local recording and sets the switch
        // back off.
        safeGuaranteeVm.submitResult.observe(this, Observer { result: SafeGuaranteeVm.SubmitResult ->
            if (result.isSuccess) {
                if (result.isEnabled) {
                    findRecordSwitch()?.setCheckedNoEvent(true)
                    startRecord()
                } else {
                    findRecordSwitch()?.setCheckedNoEvent(false)
                }
            } else {
                if (!result.isEnabled) {
                    if (result.isRejected) {
                        findRecordSwitch()?.setCheckedNoEvent(false)
                        context?.let { ctx ->
                            SCAudioManager.stopRecord(ctx)
                        }
                    } else {
                        findRecordSwitch()?.setCheckedNoEvent(true)
                        context?.let { ctx ->
                            HMUIToast.toastLong(ctx, result.message
                                    ?: getString(R.string.sc_record_status_detail_can_not_stop))
                        }
                    }
                } else {
                    context?.let { ctx ->
                        SCAudioManager.stopRecord(ctx)
                    }
                    findRecordSwitch()?.setCheckedNoEvent(false)
                }
            }
        })

    }

    // Returns quietly while the ViewModel has no value; setNewData replaces both adapter lists
    // rather than appending.
    private fun renderGuaranteeResult() {
        val safeGuaranteeResult = safeGuaranteeVm.guaranteeResult.value ?: return
        tvTopTitle.text = safeGuaranteeResult.guaranteeTitle
        topAdapter.setNewData(safeGuaranteeResult.guaranteeItem)
        tvTipsTitle.text = safeGuaranteeResult.safeTipTitle
        tipsAdapter.setNewData(safeGuaranteeResult.safeTips)
    }

    // With the permission granted, a true status is sent and a successful submitResult then starts
    // recording. Without it, the status is cleared, the switch is forced off and the permission
    // prompt is shown.
    private fun startRecordFlow() {
        if (TextUtils.isEmpty(orderGuid)) {
            return
        }
        if (isRecordPermissionGranted()) {
            safeGuaranteeVm.updateSoundStatus(orderGuid!!, true)
        } else {
            safeGuaranteeVm.clearSoundStatus(orderGuid)
            //录音权限
            findRecordSwitch()?.setCheckedNoEvent(false)
            showAudioPermissionDialog()
        }
    }

    // Recording needs the order id, status and user type; if any is missing the switch is turned
    // back off. The AudioIntent carries the same "1003" code used when opening the authorization
    // page.
    private fun startRecord() {
        if (TextUtils.isEmpty(orderGuid) || orderStatus == null || userType == null) {
            Logger.d("startRecord orderGuid=$orderGuid orderStatus=$orderStatus userType=$userType  do nothing")
            findRecordSwitch()?.setCheckedNoEvent(false)
            return
        }
        context?.let { ctx ->
            SCAudioManager.startRecord(ctx, AudioIntent(orderGuid!!, driverOrderGuid, orderStatus!!, userType!!, "1003"))
        }
    }

    // The positive button opens the system permission settings through AndPermission, and
    // returning from them calls retryStartRecord. The tracked button names are "1" for positive
    // and "2" for negative.
    private fun showAudioPermissionDialog() {
        val title = getString(R.string.sc_record_audio_permission_title)
        val subTitle = getString(R.string.sc_record_audio_permission_subtitle)
        val negativeText = getString(R.string.sc_record_audio_permission_negative)
        val positiveText = getString(R.string.sc_record_audio_permission_positive)
        this.showConfirmDialogFragment(title = title,
            subTitle = subTitle,
            negative = negativeText,
            positive = positiveText, isCanceledOnTouchOutside = true,
            onNegativeClick = {
                trackFloatClick("2")
            },
            onPositiveClick = {
                AndPermission.with(requireContext())
                        .runtime().setting().onComeback { retryStartRecord() }
                        .start()
                trackFloatClick("1")
            })
    }

    // Only request code 1 with RESULT_OK and non-null data is handled. A missing resultAuth extra
    // reads as -1, so only values 1 or 2 continue into the record flow.
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getIntExtra("resultAuth", -1)
                Logger.info("onActivityResult  result=$result")
                if (result == 1 || result == 2) {
                    //去授权录音权限页面开启权限
                    //同意开通需要判断权限
                    if (context == null) {
                        return
                    }
                    // The switch is set on early only when the permission is already present;
                    // startRecordFlow then either submits the status or turns it back off.
                    if (isRecordPermissionGranted()) {
                        findRecordSwitch()?.setCheckedNoEvent(true)
                    }
                    startRecordFlow()
                }
            }
        }
    }

    // Results delivered to the fragment itself go through the same handler as those from the
    // starter listener.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    // Continues only if the user granted the permission in settings; otherwise nothing changes and
    // the switch stays off as startRecordFlow left it.
    private fun retryStartRecord() {
        if (isRecordPermissionGranted()) {
            startRecordFlow()
        }
    }

    override fun onExtraSetup() {

    }

    override val isBottomSheetMode: Boolean
        get() = true

    // Reloads on every resume, including returns from the contact page or a web page opened here.
    override fun onResume() {
        super.onResume()
        //  刷新信息
        orderGuid?.let { safeGuaranteeVm.loadGuarantee(it) }
    }

    // Users without a stored account are routed to login instead.
    private fun openEmergencyContact(item: GuaranteeEntry) {
        // 未登录时跳转登录
        if (!hasStoredUser()) {
            HelloRouter.build(context, "/user/login").start()
            return
        }
        // The contact screen is started by class name. If startActivity throws, the exception is
        // printed and pendingRefresh stays unset, because the flag is written after the start
        // call.
        try {
            context?.let {
                val intent = Intent()
                intent.setClassName(it, "com.cytavel.hitch.business.securitycenter.EmergencyContactActivity")
                it.startActivity(intent)
            }
            safeGuaranteeVm.pendingRefresh.value = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // A null url does nothing; otherwise the url is trimmed before launch and pendingRefresh is
    // set.
    private fun openWebPage(url: String?, item: GuaranteeEntry) {
        url?.let {
            WebStarter.with(context).url(it.trim()).start()
            safeGuaranteeVm.pendingRefresh.value = true
        }
    }

    // The orderId argument is only logged; refreshRecordTimers decides ownership by comparing
    // SCAudioManager's current order with this dialog's orderGuid.
    override fun onRecordStart(orderId: String) {
        Logger.info("onRecordStart target=$orderGuid  currentOrderId=$orderId")
        refreshRecordTimers()
    }

    // Errors are logged only; switch and timer state are left as they are.
    override fun onRecordError(orderId: String, errorCode: Int, errorMsg: String) {
        Logger.d("onRecordError target=$orderGuid  currentOrderId=$orderId")
    }

    override fun onRecordStop(orderId: String) {
        Logger.info("onRecordStop target=$orderGuid  currentOrderId=$orderId")
        refreshRecordTimers()
    }

    // Falls back to the default success text when the title is null or empty, so the non-null
    // assertion below holds.
    override fun onUploadComplete(orderId: String, title: String?, content: String?) {
        // 录音上传完成提示
        var toastMsg = title
        if (TextUtils.isEmpty(toastMsg)) {
            toastMsg = getString(R.string.sc_safe_guarantee_upload_success)
        }
        context?.let { ctx ->
            HMUIToast.toastLong(ctx, toastMsg!!)
        }
    }

    // tools_status is the 1/0 derived by the caller, and jumpUrl is empty for the contact and
    // record entries.
    private fun trackToolClick(itemName: String?, url: String?, status: Int) {
        val areaCode = "Risk_safetytools"
        val riskPageCode = "risk"
        val riskEventCode = "RISK_SAFETYTOOLS_CLICK"
        val event = ClickButtonEvent(riskPageCode, areaCode, riskEventCode)
        event.putBusinessInfo("click_from", 1)
        event.putBusinessInfo("pax_journey_guid", orderGuid)
        event.putBusinessInfo("buttontitle", itemName)
        event.putBusinessInfo("jumpUrl", url)
        event.putBusinessInfo("tools_status", status)
        HiUBT.getInstance().track(event)
    }

    // Tracks which button of the permission prompt was pressed.
    private fun trackFloatClick(buttonName: String?) {
        val areaCode = "Risk_safetytools"
        val riskPageCode = "risk"
        val riskEventCode = "risk_safetytools_Float"
        val event = ClickButtonEvent(riskPageCode, areaCode, riskEventCode)
        event.putBusinessInfo("click_from", 1)
        event.putBusinessInfo("pax_journey_guid", orderGuid)
        event.putBusinessInfo("buttonname", buttonName)
        HiUBT.getInstance().track(event)
    }

    // Syncs the SOUND_RECORD row with SCAudioManager's global recording state; rows whose views
    // are not bound return null views, and the safe calls then skip them.
    private fun refreshRecordTimers() {
        if (safeGuaranteeVm.guaranteeResult.value == null) {
            return
        }
        val guaranteeItem = safeGuaranteeVm.guaranteeResult.value?.guaranteeItem
        if (guaranteeItem == null || guaranteeItem.isEmpty()) {
            return
        }
        for (index in guaranteeItem.indices) {
            val item = guaranteeItem[index]
            if (item.itemId == "SOUND_RECORD") {
                val viewSwitch = topAdapter.getViewByPosition(recyclerViewTop, index, R.id.record_detail_switch) as? SwitchButton
                val chronometer = topAdapter.getViewByPosition(recyclerViewTop, index, R.id.view_chronometer) as? Chronometer
                val recordTime = SCAudioManager.currentStartTime
                val currentTargetId = SCAudioManager.currentOrderGuid
                //控制timer
                //目前应该录制的list  来控制
                if (TextUtils.isEmpty(currentTargetId) || currentTargetId != orderGuid || recordTime == null) {
                    //当前条目不是正在执行录制的条目
                    chronometer?.stop()
                    chronometer?.text = getString(R.string.sc_safe_guarantee_start_time)
                    viewSwitch?.setCheckedImmediatelyNoEvent(false)
                } else {
                    //只更新ui
                    chronometer?.onChronometerTickListener = ChronometerFormatFix()
                    // The chronometer counts from the manager's recorded start time rather than
                    // from now, so reopening the dialog mid-recording shows the full elapsed time.
                    chronometer?.base = recordTime
                    chronometer?.start()
                    viewSwitch?.setCheckedImmediatelyNoEvent(true)
                }
            }
        }
    }


    // Returns the switch of the first SOUND_RECORD row, or null when there is no data, no such row
    // or the row's view is not bound; callers use safe calls, so switch updates are skipped in
    // those cases.
    private fun findRecordSwitch(): SwitchButton? {
        val guaranteeResult = safeGuaranteeVm.guaranteeResult.value ?: return null
        val items = guaranteeResult.guaranteeItem
        if (items.isNullOrEmpty()) return null
        for (index in items.indices) {
            val item = items[index]
            if (item.itemId == "SOUND_RECORD") {
                return topAdapter.getViewByPosition(recyclerViewTop, index, R.id.record_detail_switch) as? SwitchButton
            }
        }
        return null
    }

    //埋点
    /**
     * 记录页面浏览事件
     */
    private fun reportPageView() {
        // Page view and page-out use the same page and area codes, so the two events can be paired
        // per order.
        val pageViewEvent = PageViewEvent("risk", "Risk_safetytools")
        pageViewEvent.putBusinessInfo("pax_journey_guid", orderGuid)
        pageViewEvent.putBusinessInfo("click_from", 1)
        HiUBT.getInstance().track(pageViewEvent)
    }

    private fun reportPageViewOut() {
        val pageViewEvent = PageViewOutEvent("risk", "Risk_safetytools")
        pageViewEvent.putBusinessInfo("pax_journey_guid", orderGuid)
        pageViewEvent.putBusinessInfo("click_from", 1)
        HiUBT.getInstance().track(pageViewEvent)
    }

}
