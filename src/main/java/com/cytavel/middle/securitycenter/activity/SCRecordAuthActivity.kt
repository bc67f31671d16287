/*
 * Shows a consent page for audio recording and sends the user's choice to a view model, then
 * returns the outcome to the caller through the "resultAuth" extra. The page content comes from
 * the "recordSceneInfo" intent extra or, if that is absent, from SCRepo.authorizeRecord. initPage
 * then binds the views from that result, observes RecordAuthVm and wires the clicks, in that
 * order. The button-info fields and isOnlyAgreeSubmit set during binding and submission are read
 * later by the click handlers and the authData observer to pick the result code. Each user action
 * is also reported to HiUBT under the "Risk_HitchRecordpermission" page.
 */
package com.cytavel.middle.securitycenter.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.result.ButtonInfo
import com.cytavel.middle.securitycenter.net.result.RecordAuthResult
import com.cytavel.middle.securitycenter.net.state.ApiState
import com.cytavel.middle.securitycenter.util.isPermissionGranted
import com.cytavel.middle.securitycenter.util.showConfirmDialog
import com.cytavel.middle.securitycenter.vm.RecordAuthVm
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.widget.HMUIToast
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.launch

class SCRecordAuthActivity : BaseBackActivity() {

    companion object {
        /**
         * Only the first two entries of the server button list are considered in bindViews,
         * whatever their types.
         */
        private const val maxButtonCount = 2
        /**
         * Used when pageBody does not start with "http", so the WebView loads a bundled asset
         * instead.
         */
        private const val offlineRecordUrl = "file:///android_asset/sc_offline_record.html?page=authorize"
    }

    /**
     * Page content, from the intent or the fallback request; bindViews reads it and the link click
     * uses its url.
     */
    private var recordAuthResult: RecordAuthResult? = null
    private var orderGuid: String? = null
    private var orderStatus: Int? = null
    private var sceneNo: String? = null
    /**
     * The three button infos stay null unless bindViews finds a button of that type, and which
     * ones are non-null decides labels, click actions and the finish code.
     */
    private var cancelButtonInfo: ButtonInfo? = null
    private var onlyAgreeButtonInfo: ButtonInfo? = null
    private var agreeAndOpenButtonInfo: ButtonInfo? = null
    /**
     * Set on each submission so the authData observer can tell an agree-only submit from an
     * agree-and-open one.
     */
    private var isOnlyAgreeSubmit = false
    /**
     * Both default to -1 when the intent has no value and are sent as "source" and "role" in
     * analytics events.
     */
    private var authSource = -1
    private var userType = -1

    private val authVm: RecordAuthVm by lazy {
        ViewModelProviders.of(this)[RecordAuthVm::class.java]
    }

    override fun getContentView(): Int = R.layout.activity_sc_record_auth_introduce

    override fun isTintStatusBar(): Boolean = true

    override fun onBackPressed() {
        // Result code 1 only if the last submission reported success; otherwise 0, including when
        // nothing was submitted.
        if(authVm.authData.value?.isSuccess == true){
            finishWithResult(1)
        }else{
            finishWithResult(0)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordAuthResult = intent.getParcelableExtra("recordSceneInfo")
        authSource = intent.getIntExtra("recordAuthSource", -1)
        orderGuid = intent.getStringExtra("orderGuid")
        userType = intent.getIntExtra("userType", -1)
        orderStatus = intent.getIntExtra("orderStatus", -1)
        sceneNo = intent.getStringExtra("sceneNo")
        // The -1 default from getIntExtra marks a missing extra, so it is turned back into null.
        if (orderStatus == -1) {
            orderStatus = null
        }
        findViewById<WebView>(R.id.record_auth_content_webview).settings.javaScriptEnabled = true
        val authResult = recordAuthResult
        // With no scene info passed in, the page asks the repository for it and closes if none is
        // usable.
        if (authResult != null) {
            initPage()
        } else {
            coroutine.launch {
                val userType = userType.toString()
                // The first argument is an empty string and the user type is sent as text, so -1
                // becomes "-1" when the extra is missing.
                val response = SCRepo.authorizeRecord("", userType)
                val result = response.data
                // Both a successful response and a visible result are needed; a null data or
                // visible false takes the toast-and-finish path.
                if (response.isSuccess && result?.visible == true) {
                    recordAuthResult = result
                    // The fallback path fixes the scene and source, so later events carry source 4
                    // and, since "1008" matches neither "1001" nor "1002", no "node" value.
                    sceneNo = "1008"
                    authSource = 4
                    // initPage touches views, so it is posted to the UI thread.
                    runOnUiThread {
                        initPage()
                    }
                } else {
                    runOnUiThread {
                        toast(R.string.sc_record_audio_auth_given)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Runs even when the fallback request failed and initPage never ran, so a page-out event can
     * be sent without a matching page view.
     */
    override fun onDestroy() {
        super.onDestroy()
        reportPageViewOut()
    }

    fun onNoOp() {
    }

    override fun onLeftAction() {
        // Same result-code choice as onBackPressed, but without calling super and with a
        // back-click report.
        if(authVm.authData.value?.isSuccess == true){
            finishWithResult(1)
        }else{
            finishWithResult(0)
        }
        reportBackClick()
    }

    /**
     * Finds the first occurrence of keyword and colors it; for keyword "abc" in "xxabcxx" the span
     * covers indices 2 to 5. If it is not found, the text is returned unstyled.
     */
    private fun highlightKeyword(keyword: String, content: String): SpannableString {
        val startIndex = content.indexOf(keyword)
        val endIndex = startIndex + keyword.length
        val result = SpannableString(content)
        if (startIndex == -1) {
            return result
        }
        result.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.sc_common_color_0088FF
                )
            ),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return result
    }

    /**
     * The status is always RESULT_OK; the caller reads the real outcome from "resultAuth": 0 not
     * granted, 1 granted or agreed only, 2 agreed and opened.
     */
    private fun finishWithResult(resultCode: Int) {
        val intent = Intent()
        intent.putExtra("resultAuth", resultCode)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    private fun submitAuthorization(
        authResult: Boolean,
        isAuthResult: Boolean = true,
        isOnlyAgree: Boolean = false
    ) {
        // Every submission, including the one after returning from settings, is blocked until the
        // agreement checkbox is selected.
        if (!findViewById<ImageView>(R.id.ivChooseCar).isSelected) {
            HMUIToast.toast(this, getString(R.string.sc_auth_unselected_toast))
            return
        }
        isOnlyAgreeSubmit = isOnlyAgree
        // "1" only when recording permission is actually granted and not an agree-only submit
        val auth = if (isOnlyAgree || !isPermissionGranted(this)) "0" else "1"
        // authResult and isAuthResult are passed through unchanged; their effect is decided by
        // RecordAuthVm.
        authVm.submitAuth(sceneNo, orderGuid, auth, authResult, isAuthResult)
    }

    /**
     * bindViews must run before the observer and click listeners, since both read the button infos
     * it fills in.
     */
    private fun initPage() {
        bindViews()
        observeViewModel()
        bindClickListeners()
        reportPageView()
    }

    private fun bindViews() {
        val authResult = recordAuthResult ?: return
        topBar.setTitle(authResult.pageTitle.orEmpty())
        // A remote page is loaded only when pageBody starts with "http"; null or any other value
        // falls back to the offline asset.
        val loadUrl = if (authResult.pageBody?.startsWith("http") == true) {
            authResult.pageBody
        } else {
            offlineRecordUrl
        }
        findViewById<WebView>(R.id.record_auth_content_webview).loadUrl(loadUrl)
        findViewById<TextView>(R.id.record_auth_link).text = authResult.urlDesc.orEmpty()
        val buttonList = authResult.buttons
        // An empty or missing list hides the bottom bar, but the code below still sets the
        // visibility of the two buttons.
        if (buttonList == null || buttonList.isEmpty()) {
            findViewById<LinearLayout>(R.id.bottom_btn_layer).gone()
        } else {
            findViewById<LinearLayout>(R.id.bottom_btn_layer).visible()
            var count = 0
            for (button in buttonList) {
                // count goes up for every button in the first two, even one with an unknown type,
                // so [type "3", type "9", type "2"] keeps only the agree-only button.
                if (count < maxButtonCount) {
                    count++
                    // button types: "1" not yet, "2" agree and open, "3" only agree
                    when (button.type) {
                        "1" -> cancelButtonInfo = button
                        "2" -> agreeAndOpenButtonInfo = button
                        "3" -> onlyAgreeButtonInfo = button
                    }
                }
            }
        }
        // With agree-only and agree-and-open both present, the left view becomes agree-only and
        // the right one agree-and-open.
        if (agreeAndOpenButtonInfo != null && onlyAgreeButtonInfo != null) {
            findViewById<TextView>(R.id.record_auth_cancel).visible()
            findViewById<TextView>(R.id.record_auth_cancel).text =
                onlyAgreeButtonInfo?.label.orEmpty()
            findViewById<TextView>(R.id.record_auth_confirm).visible()
            findViewById<TextView>(R.id.record_auth_confirm).text =
                agreeAndOpenButtonInfo?.label.orEmpty()
        } else if (cancelButtonInfo != null) {
            findViewById<TextView>(R.id.record_auth_cancel).visible()
            findViewById<TextView>(R.id.record_auth_cancel).text =
                cancelButtonInfo?.label.orEmpty()
        } else {
            findViewById<TextView>(R.id.record_auth_cancel).gone()
        }
        // The agree-and-open label takes the right view first and returns, so agree-only is placed
        // there only when agree-and-open is absent.
        if (agreeAndOpenButtonInfo != null) {
            findViewById<TextView>(R.id.record_auth_confirm).visible()
            findViewById<TextView>(R.id.record_auth_confirm).text =
                agreeAndOpenButtonInfo?.label.orEmpty()
            return
        }
        if (onlyAgreeButtonInfo != null) {
            findViewById<TextView>(R.id.record_auth_confirm).visible()
            findViewById<TextView>(R.id.record_auth_confirm).text =
                onlyAgreeButtonInfo?.label.orEmpty()
        } else {
            findViewById<TextView>(R.id.record_auth_confirm).gone()
        }
    }

    private fun bindClickListeners() {
        // The left view follows the same priority as its label: cancel first, then agree-only;
        // cancel finishes without setting a result.
        findViewById<TextView>(R.id.record_auth_cancel).setOnClickListener {
            if (cancelButtonInfo != null) {
                finish()
                reportNotYetClick()
            } else if (onlyAgreeButtonInfo != null) {
                submitAuthorization(true, isAuthResult = false, isOnlyAgree = true)
                reportOnlyAgreeClick()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.record_auth_confirm).setOnClickListener {
            // Agree-and-open goes through the runtime permission request, which submits from its
            // callbacks; agree-only submits at once with auth "0".
            if (agreeAndOpenButtonInfo != null) {
                requestRecordAudioPermission()
                reportAgreeAndOpenClick()
            } else if (onlyAgreeButtonInfo != null) {
                submitAuthorization(true, isAuthResult = false, isOnlyAgree = true)
                reportOnlyAgreeClick()
            }
        }
        // Toggles the checkbox state that gates submission; the tick event is reported only when
        // it becomes selected.
        findViewById<ImageView>(R.id.ivChooseCar).setOnClickListener {
            val isSelected = findViewById<ImageView>(R.id.ivChooseCar).isSelected
            findViewById<ImageView>(R.id.ivChooseCar).isSelected = !isSelected
            if (findViewById<ImageView>(R.id.ivChooseCar).isSelected) {
                reportTickClick()
            }
        }
        findViewById<TextView>(R.id.record_auth_link).setOnClickListener {
            // Nothing happens when the result has no url.
            recordAuthResult?.url?.let {
                startActivity(WebStarter.with(this).url(it).buildIntent())
            }
        }
    }

    private fun observeViewModel() {
        authVm.authData.observe(this, Observer {
            // A failed result only shows a toast and leaves the page open.
            if (it.isSuccess) {
                if (it.needToast) {
                    HMUIToast.toast(this, getString(R.string.sc_record_audio_auth_success))
                }
                // When the view model asks to finish, code 2 is used only for an agree-and-open
                // flow that was not an agree-only submit; otherwise 1 if an agree-only button
                // exists, and with neither the page stays open.
                if (it.needFinish) {
                    if (agreeAndOpenButtonInfo != null && !isOnlyAgreeSubmit) {
                        finishWithResult(2)
                        return@Observer
                    }
                    if (onlyAgreeButtonInfo != null) {
                        finishWithResult(1)
                        return@Observer
                    }
                    return@Observer
                }
                return@Observer
            }
            HMUIToast.toast(this, getString(R.string.sc_record_audio_auth_failed))
        })
        // Request state is handed to ApiState.handleState with no extra argument.
        authVm.apiState.observe(this, Observer {
            ApiState.handleState(this, it, null)
        })
    }

    private fun requestRecordAudioPermission() {
        // The checkbox is checked here too, so no permission prompt appears before the user has
        // agreed.
        if (!findViewById<ImageView>(R.id.ivChooseCar).isSelected) {
            HMUIToast.toast(this, getString(R.string.sc_auth_unselected_toast))
            return
        }
        // The rationale callback continues the request at once, so no explanation is shown in
        // between.
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.RECORD_AUDIO)
            .rationale { context, permissions, executor ->
                executor.execute()
            }
            .onDenied {
                // The callback may arrive after the page has started closing, so it does nothing
                // then.
                if (isFinishing || isDestroyed) {
                    return@onDenied
                }
                // A denial is still submitted, with authResult false, before the dialog offering
                // the settings screen.
                submitAuthorization(false)
                showPermissionDialog()
            }
            .onGranted {
                if (isFinishing || isDestroyed) {
                    return@onGranted
                }
                submitAuthorization(true)
            }
            .start()
    }

    /**
     * The negative action does nothing; the positive one opens the system settings and checks the
     * permission again on return.
     */
    private fun showPermissionDialog() {
        showConfirmDialog(
            getString(R.string.sc_record_audio_permission_title),
            getString(R.string.sc_record_audio_permission_subtitle),
            getString(R.string.sc_record_audio_permission_negative),
            getString(R.string.sc_record_audio_permission_positive),
            true,
            { },
            {
                AndPermission.with(this).runtime().setting()
                    .onComeback {
                        refreshAuthOnResume(this)
                    }
                    .start()
            }
        )
    }

    /**
     * Submits only if the permission is now granted; isOnlyAgree stays false, so the sent auth
     * value is "1".
     */
    private fun refreshAuthOnResume(activity: SCRecordAuthActivity) {
        if (isPermissionGranted(activity)) {
            activity.submitAuthorization(
                true,
                isAuthResult = false
            )
        }
    }

    /**
     * The node is 1 for scene "1001", 2 for "1002", and left out for any other scene, the same
     * mapping used by the other reports.
     */
    private fun reportPageViewOut() {
        val pageViewOutEvent = PageViewOutEvent(
            "risk",
            "Risk_HitchRecordpermission"
        )
        pageViewOutEvent.putBusinessInfo("role", userType)
        pageViewOutEvent.putBusinessInfo("source", authSource)
        when (sceneNo) {
            "1001" -> pageViewOutEvent.putBusinessInfo("node", 1)
            "1002" -> pageViewOutEvent.putBusinessInfo("node", 2)
        }
        HiUBT.getInstance().report(pageViewOutEvent)
    }

    private fun reportPageView() {
        val eventPageViewEvent = PageViewEvent(
            "risk",
            "Risk_HitchRecordpermission"
        )
        eventPageViewEvent.putBusinessInfo("role", userType)
        eventPageViewEvent.putBusinessInfo("source", authSource)
        when (sceneNo) {
            "1001" -> eventPageViewEvent.putBusinessInfo("node", 1)
            "1002" -> eventPageViewEvent.putBusinessInfo("node", 2)
        }
        HiUBT.getInstance().report(eventPageViewEvent)
    }

    /**
     * Unlike the other expose events, the back expose event carries role, source and node.
     */
    private fun reportBackClick() {
        HiUBT.getInstance().report(
            ClickButtonEvent(
                "risk",
                "Risk_HitchRecordpermission",
                "Risk_HitchRecordpermission_back"
            ).apply {
                putBusinessInfo("role", userType)
                putBusinessInfo("source", authSource)
            }
        )
        val exposureEventFirst = ExposeEvent(
            "risk",
            "Risk_HitchRecordpermission",
            "Risk_HitchRecordpermission_back",
            "Risk_HitchRecordpermission_back",
            1
        ).apply {
            putBusinessInfo("role", userType)
            putBusinessInfo("source", authSource)
            when (sceneNo) {
                "1001" -> putBusinessInfo("node", 1)
                "1002" -> putBusinessInfo("node", 2)
            }
        }
        HiUBT.getInstance().report(exposureEventFirst)
    }

    private fun reportOnlyAgreeClick() {
        HiUBT.getInstance().report(
            ClickButtonEvent(
                "risk",
                "Risk_HitchRecordpermission",
                "Risk_HitchRecordpermission_onlyagree"
            ).apply {
                when (sceneNo) {
                    "1001" -> putBusinessInfo("node", 1)
                    "1002" -> putBusinessInfo("node", 2)
                }
                putBusinessInfo("source", authSource)
                putBusinessInfo("role", userType)
            }
        )
        // This expose event carries no business info, unlike the click event above it; the tick,
        // agree-and-open and not-yet expose events are the same.
        val exposureOnlyAgreeEvent = ExposeEvent(
            "risk",
            "Risk_HitchRecordpermission",
            "Risk_HitchRecordpermission_onlyagree",
            "Risk_HitchRecordpermission_onlyagree",
            1
        )
        HiUBT.getInstance().report(exposureOnlyAgreeEvent)
    }

    private fun reportTickClick() {
        HiUBT.getInstance().report(
            ClickButtonEvent(
                "risk",
                "Risk_HitchRecordpermission",
                "Risk_HitchRecordpermission_tick"
            ).apply {
                when (sceneNo) {
                    "1001" -> putBusinessInfo("node", 1)
                    "1002" -> putBusinessInfo("node", 2)
                }
                putBusinessInfo("source", authSource)
                putBusinessInfo("role", userType)
            }
        )
        val exposureTickEvent = ExposeEvent(
            "risk",
            "Risk_HitchRecordpermission",
            "Risk_HitchRecordpermission_tick",
            "Risk_HitchRecordpermission_tick",
            1
        )
        HiUBT.getInstance().report(exposureTickEvent)
    }

    /**
     * Reported right after the permission request starts, before its outcome is known and even
     * when the checkbox blocked it.
     */
    private fun reportAgreeAndOpenClick() {
        HiUBT.getInstance().report(
            ClickButtonEvent(
                "risk",
                "Risk_HitchRecordpermission",
                "Risk_HitchRecordpermission_agreeandopen"
            ).apply {
                putBusinessInfo("source", authSource)
                when (sceneNo) {
                    "1001" -> putBusinessInfo("node", 1)
                    "1002" -> putBusinessInfo("node", 2)
                }
                putBusinessInfo("role", userType)
            }
        )
        val exposureOpenEvent = ExposeEvent(
            "risk",
            "Risk_HitchRecordpermission",
            "Risk_HitchRecordpermission_agreeandopen",
            "Risk_HitchRecordpermission_agreeandopen",
            1
        )
        HiUBT.getInstance().report(exposureOpenEvent)
    }

    /**
     * Called after finish(), so it still runs while the page is closing.
     */
    private fun reportNotYetClick() {
        HiUBT.getInstance().report(
            ClickButtonEvent(
                "risk",
                "Risk_HitchRecordpermission",
                "Risk_HitchRecordpermission_not_yet"
            ).apply {
                when (sceneNo) {
                    "1001" -> putBusinessInfo("node", 1)
                    "1002" -> putBusinessInfo("node", 2)
                }
                putBusinessInfo("source", authSource)
                putBusinessInfo("role", userType)
            }
        )
        val exposureNotYetEvent = ExposeEvent(
            "risk",
            "Risk_HitchRecordpermission",
            "Risk_HitchRecordpermission_not_yet",
            "Risk_HitchRecordpermission_not_yet",
            1
        )
        HiUBT.getInstance().report(exposureNotYetEvent)
    }
}
