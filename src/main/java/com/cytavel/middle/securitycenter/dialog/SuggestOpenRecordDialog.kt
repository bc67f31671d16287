/*
 * Shows a bottom-sheet dialog that suggests turning on audio recording, built from a
 * RecordAuthResult and order details passed through fragment arguments. newInstance packs the data
 * into a Bundle, and onCreate unpacks it into fields and logs a page view. onViewCreated fills in
 * the title, the web content and the buttons, then attaches the click handlers. The positive
 * button requests the RECORD_AUDIO permission: granting it submits status "1", and denying it
 * submits "0" and offers a trip to the settings screen. Page entry, page exit and both button taps
 * are reported to HiUBT with role and node details.
 */
package com.cytavel.middle.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.middle.securitycenter.net.result.ButtonInfo
import com.cytavel.middle.securitycenter.net.result.RecordAuthResult
import com.cytavel.middle.securitycenter.util.hasRecordPermission
import com.cytavel.middle.securitycenter.util.showConfirmDialogFragment
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.launch

class SuggestOpenRecordDialog : SCBaseDialog() {

    /**
     * These fields are filled from the arguments in onCreate and stay null until then.
     */
    private var recordAuthResult: RecordAuthResult? = null
    private var orderGuid: String? = null
    private var driverOrderGuid: String? = null
    private var userType: Int? = null
    private var orderStatus: Int? = null
    private var sceneNo: String? = null
    /**
     * These are set while iterating the button list; when several buttons share a type, the last
     * one in the list wins.
     */
    private var positiveButton: ButtonInfo? = null
    private var negativeButton: ButtonInfo? = null

    companion object {
        /**
         * This page is loaded whenever pageBody is null or does not start with "http".
         */
        private const val offlineRecordUrl =
            "file:///android_asset/sc_offline_record.html?page=model"

        fun newInstance(
            data: RecordAuthResult,
            sceneNo: String,
            userType: Int,
            orderGuid: String?,
            driverOrderGuid: String?,
            orderStatus: Int?
        ): SuggestOpenRecordDialog {
            return SuggestOpenRecordDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("recordSceneInfo", data)
                    putString("orderGuid", orderGuid)
                    putString("driverOrderGuid", driverOrderGuid)
                    putInt("userType", userType)
                    // A Bundle int cannot be null, so a null orderStatus is stored as -1 and read
                    // back as -1 in onCreate.
                    putInt("orderStatus", orderStatus?:-1)
                    putString("sceneNo", sceneNo)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordAuthResult = arguments?.getParcelable("recordSceneInfo")
        orderGuid = arguments?.getString("orderGuid")
        driverOrderGuid = arguments?.getString("driverOrderGuid")
        // getInt returns 0 for a missing key, so this is null only when there are no arguments at
        // all.
        userType = arguments?.getInt("userType")
        orderStatus = arguments?.getInt("orderStatus")
        sceneNo = arguments?.getString("sceneNo")
        // This page view is paired with the page-out event sent from onDestroy.
        trackPageView()
    }

    override val isBottomSheetMode get() = true

    override fun getLayoutId() = R.layout.dialog_sc_suggest_to_audio_record

    override fun getTheme() = R.style.sc_dialog_theme

    override fun onDestroy() {
        super.onDestroy()
        trackPageViewOut()
    }

    override fun onExtraSetup() {
    }

    override fun onResume() {
        super.onResume()
        setBottomSheetTouchCancelable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Touches outside the sheet do not dismiss it.
        setTouchOutsideCancelable(false)
        recordAuthResult?.let {
            requireView().findViewById<TextView>(R.id.suggest_title).text = it.title ?:""
            requireView().findViewById<WebView>(R.id.suggest_content).settings.javaScriptEnabled = true
            val url = it.pageBody?.let { body->
                if (body.startsWith("http")) body else offlineRecordUrl
            }?:offlineRecordUrl
            requireView().findViewById<WebView>(R.id.suggest_content).loadUrl(url)
            // When there are no buttons, the whole button row is hidden.
            if (it.buttons.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.suggest_bottom_btn_layer).hide()
            } else {
                requireView().findViewById<View>(R.id.suggest_bottom_btn_layer).show()
                it.buttons!!.forEach { btnInfo->
                    when (btnInfo.type) {
                        "1"->{
                            negativeButton = btnInfo
                            requireView().findViewById<View>(R.id.suggest_content_negative_txt).show()
                            requireView().findViewById<TextView>(R.id.suggest_content_negative_txt).text = btnInfo.label?:getString(R.string.sc_decide_later)
                        }
                        "2","3"->{
                            positiveButton = btnInfo
                            requireView().findViewById<View>(R.id.suggest_content_positive_txt).show()
                            requireView().findViewById<TextView>(R.id.suggest_content_positive_txt).text = btnInfo.label?:getString(R.string.sc_open_now)
                        }
                    }
                }
            }
        }
        // This attaches the click listeners for both buttons, so it must run after the views
        // exist.
        isActivityFinishing()
    }

    private fun submitStatus(status: String) {
        // Without a stored user, this opens the login route and submits nothing.
        if (!hasStoredUser()) {
            HelloRouter.build(context, "/user/login").start()
            return
        }
        // If coroutineSupport is null, nothing is submitted.
        coroutineSupport?.launch {
            SCRepo.submitRecordStatus(SubmitRecordRequest("1", orderGuid, status,sceneNo?:""))
            if (isAdded) {
                // Only a successful status "1" closes the dialog. After a "0" it stays open so the
                // permission dialog can follow. The isAdded check avoids dismissing a fragment
                // that is already detached.
                if (status == "1") dismissAllowingStateLoss()
            }
        }
    }

    private fun isActivityFinishing() {
        requireView().findViewById<TextView>(R.id.suggest_content_negative_txt).setOnClickListener {
            dismiss()
            trackLateClick()
        }
        requireView().findViewById<TextView>(R.id.suggest_content_positive_txt).setOnClickListener {
            // The rationale step calls execute straight away, so the system prompt appears with no
            // explanation screen first.
            AndPermission.with(requireContext()).runtime().permission("android.permission.RECORD_AUDIO")
                .rationale { context, _, executor ->
                    executor.execute()
                }
                .onDenied { permissions ->
                    submitStatus("0")
                    // On denial, "0" is submitted first and the user is then offered the settings
                    // route.
                    this.showPermissionDialog()
                }
                .onGranted {
                    submitStatus("1")
                }
                .start()
            // The open tap is tracked as soon as it happens, whatever the permission outcome turns
            // out to be.
            trackOpenClick()
        }
    }

    private fun showPermissionDialog(){
        // If the fragment is detached there is no context for the strings or the confirm dialog,
        // so this does nothing.
        if(context==null){
            return
        }
        // The trailing callback opens the app's permission settings. When the user comes back,
        // permission is checked again and "1" is submitted only if it has now been granted, which
        // also dismisses this dialog.
        this.showConfirmDialogFragment(this.getString(R.string.sc_record_audio_permission_title),
                    this.getString(R.string.sc_record_audio_permission_subtitle),
                    this.getString(R.string.sc_record_audio_permission_negative),
                    this.getString(R.string.sc_record_audio_permission_positive),
                    true,
                    null) { _ ->
                        AndPermission.with(requireContext()).runtime().setting().onComeback {
                            if(this.hasRecordPermission()){
                                submitStatus("1")
                            }
                        }.start()
                    }
    }

    private fun trackPageView() {
        val event = PageViewEvent("risk", "Risk_HitchRecordremindopen")
        userType?.let { event.putBusinessInfo("role",it) }
        // Scene "1001" maps to node 1 and "1002" to node 2; any other scene sends no node.
        when (sceneNo) {
            "1001" -> {
                event.putBusinessInfo("node", 1)
            }
            "1002" -> {
                event.putBusinessInfo("node", 2)
            }
        }
        HiUBT.getInstance().track(event)
    }

    private fun trackPageViewOut() {
        val event = PageViewOutEvent("risk", "Risk_HitchRecordremindopen")
        userType?.let { event.putBusinessInfo("role",it) }
        // This uses the same role and node mapping as trackPageView, so both events can be
        // matched.
        when (sceneNo) {
            "1001" -> {
                event.putBusinessInfo("node", 1)
            }
            "1002" -> {
                event.putBusinessInfo("node", 2)
            }
        }
        HiUBT.getInstance().track(event)
    }

    private fun trackLateClick() {
        HiUBT.getInstance().track(ClickButtonEvent("risk", "Risk_HitchRecordremindopen", "Risk_HitchRecordremindopen_late"))
        // The click event carries only names, while this companion expose event also carries node
        // and role.
        HiUBT.getInstance().track(ExposeEvent("risk", "Risk_HitchRecordremindopen", "Risk_HitchRecordremindopen_late", "Risk_HitchRecordremindopen_late",1).apply {
            when (sceneNo) {
                "1001" -> {
                    putBusinessInfo("node", 1)
                }
                "1002" -> {
                    putBusinessInfo("node", 2)
                }
            }
            userType?.let {
                putBusinessInfo("role",it)
            }
        })
    }

    private fun trackOpenClick() {
        HiUBT.getInstance().track(ClickButtonEvent("risk", "Risk_HitchRecordremindopen", "Risk_HitchRecordremindopen_open"))
        // This mirrors trackLateClick with the "open" identifiers.
        HiUBT.getInstance().track(ExposeEvent("risk", "Risk_HitchRecordremindopen", "Risk_HitchRecordremindopen_open", "Risk_HitchRecordremindopen_open",1).apply {
            when (sceneNo) {
                "1001" -> {
                    putBusinessInfo("node", 1)
                }
                "1002" -> {
                    putBusinessInfo("node", 2)
                }
            }
            userType?.let {
                putBusinessInfo("role",it)
            }
        })
    }

}
