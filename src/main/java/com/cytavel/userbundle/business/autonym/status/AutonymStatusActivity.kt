/*
 * Shows a user's real-name verification status in three rows: identity, ID photo upload and
 * certificate type. It lets the user continue verification or edit it from those rows. init reads
 * the entry extras, wires the row click handlers and creates a presenter that loads the status and
 * reports back through the View callbacks. showIdentityInfo stores realName and personalId, and
 * every row click checks both at click time: when both are non-empty the presenter handles the
 * click, otherwise the user is sent to AutonymActivity or shown a prompt. phoneUploaded, set by
 * showPhoneUploadState, decides whether leaving the screen returns RESULT_OK.
 */
package com.cytavel.userbundle.business.autonym.status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.user.service.services.alipayauth.model.CertScope
import com.cytavel.userbundle.business.autonym.AutonymStackManager
import com.cytavel.userbundle.business.autonym.status.listener.OnCertificateListener
import com.cytavel.userbundle.business.autonym.status.model.api.CertificateInfo
import com.cytavel.userbundle.business.autonym.status.presenter.AutonymStatusPresenter
import com.cytavel.userbundle.business.autonym.status.presenter.AutonymStatusPresenterImpl
import com.cytavel.userbundle.business.autonym.status.view.CertificatePopup
import com.cytavel.userbundle.business.autonym.system.AutonymActivity
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity
import com.cytavel.userbundle.business.autonym.utils.AutonymUtil
import kotlin.jvm.JvmStatic

/**
 * Acts as the View half of AutonymStatusPresenter, so the presenter drives what the rows display
 * while this class owns navigation, dialogs and analytics.
 */
class AutonymStatusActivity : BaseBackActivity(), AutonymStatusPresenter.View {
    /**
     * Taken from the intent data query parameter "source" first, falling back to the extra; only
     * forwarded to the verification page.
     */
    private var source: String? = ""

    private var presenter: AutonymStatusPresenter? = null
    private var alertDialog: HMUIAlertDialog? = null
    /**
     * Decides in openAutonymPage whether and how "isCertStatus" is forwarded; defaults to 0 when
     * the extra is absent.
     */
    private var openType: Int = 0
    /**
     * Forwarded as "isCertStatus" only when openType is OPEN_TYPE_CERT_STATUS.
     */
    private var certStatus = false
    /**
     * Set by showPhoneUploadState; onBackPressed and onLeftAction return RESULT_OK only when this
     * is true.
     */
    private var phoneUploaded = false
    private var callbackKey: String? = null
    private var certScope: CertScope? = null
    private var adSource: Int = 0
    /**
     * Either this flag or an adSource listed in stackClearSources registers the activity with
     * AutonymStackManager in init.
     */
    private var backToFrom = false
    private var showPlatformHint = true
    /**
     * Empty until the presenter calls showIdentityInfo; the click handlers treat the user as
     * verified only when both realName and personalId are non-empty.
     */
    private var realName: String = ""
    private var personalId: String = ""
    private var desUrl: String? = ""
    override fun onPresenterIdle() {}

    /**
     * Handles partial data explicitly. With realName "A" and personalId "", the name row shows
     * "A", but the subtitle and label show the unverified texts in red and the associated-account
     * link is hidden. The label ends up disabled, because it is enabled only when both values are
     * empty.
     */
    override fun showIdentityInfo(realName: String, personalId: String, tagInfo: String?) {
        this.realName = realName
        this.personalId = personalId
        if (TextUtils.isEmpty(realName)) {
            findViewById<TextView>(R.id.identity_id_tv)?.text = ""
            findViewById<TextView>(R.id.identity_name_tv)?.text = getString(R.string.person_user_info_tip)
        } else {
            findViewById<TextView>(R.id.identity_name_tv)?.text = realName
            findViewById<TextView>(R.id.identity_id_tv)?.text = personalId
        }
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(personalId)) {
            findViewById<TextView>(R.id.subtitle_tv)?.text = getString(R.string.person_autonym_identity_information)
            findViewById<TextView>(R.id.identity_info_edit_tv)?.text = getString(R.string.person_autonym)
            findViewById<TextView>(R.id.identity_info_edit_tv)?.setTextColor(resources.getColor(R.color.user_color_879099))
            findViewById<TextView>(R.id.user_associated_account_tv)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.subtitle_tv)?.text = getString(R.string.person_noautonym_identity_information)
            findViewById<TextView>(R.id.identity_info_edit_tv)?.text = getString(R.string.person_noautonym)

            findViewById<TextView>(R.id.identity_info_edit_tv)?.setTextColor(resources.getColor(R.color.user_color_F72626))
            findViewById<TextView>(R.id.user_associated_account_tv)?.visibility = View.GONE
        }

        // An empty tagInfo leaves the certificate row as it already is rather than clearing it.
        if (!tagInfo.isNullOrEmpty()) {
            findViewById<TextView>(R.id.certificate_info_hint)?.text = tagInfo
            findViewById<TextView>(R.id.certificate_info_edit_tv)?.text = getString(R.string.certificate_selected)
            findViewById<TextView>(R.id.certificate_info_edit_tv)?.setTextColor(resources.getColor(R.color.user_color_879099))
        }
        findViewById<TextView>(R.id.identity_info_edit_tv)?.isEnabled =
                TextUtils.isEmpty(realName) && TextUtils.isEmpty(personalId)
    }

    /**
     * The labels change only inside onCertificateSelected, so a pick the presenter does not
     * confirm leaves the certificate row unchanged.
     */
    override fun showCertificateList(resp: ArrayList<CertificateInfo>) {
        CertificatePopup(this, resp).setUserCertificatePopClickListener { index, text ->
            presenter?.selectCertificate(index, object : OnCertificateListener {
                override fun onCertificateSelected() {
                    findViewById<TextView>(R.id.certificate_info_hint)?.text = text
                    findViewById<TextView>(R.id.certificate_info_edit_tv)?.text = getString(R.string.certificate_selected)

                    findViewById<TextView>(R.id.certificate_info_edit_tv)?.setTextColor(resources.getColor(R.color.user_color_879099))

                }

            }) }.showPopupWindow()
    }

    /**
     * 营运证照片上传
     *
     * @param isSuccess 是否上传成功
     */
    override fun showPhoneUploadState(isSuccess: Boolean) {
        // Recorded before the UI update, so an exit right after this call already reports the
        // latest upload state.
        phoneUploaded = isSuccess
        if (isSuccess) {
            // Overwrites the subtitle set by showIdentityInfo, so whichever of the two callbacks
            // runs last decides the subtitle text.
            findViewById<TextView>(R.id.subtitle_tv)?.text = getString(R.string.autonym_finished)
            findViewById<TextView>(R.id.phone_info_edit_tv)?.text = getString(R.string.person_phone_upload)
            findViewById<TextView>(R.id.phone_name_tv)?.text = getString(R.string.person_phone_upload_tip)
            findViewById<TextView>(R.id.phone_info_edit_tv)?.setTextColor(resources.getColor(R.color.user_color_879099))
        } else {
            findViewById<TextView>(R.id.phone_info_edit_tv)?.text = getString(R.string.person_phone_not_upload)
            findViewById<TextView>(R.id.phone_info_edit_tv)?.setTextColor(resources.getColor(R
                    .color.user_color_F72626))
            findViewById<TextView>(R.id.phone_name_tv)?.text = getString(R.string.person_phone_not_upload_tip)
        }
    }

    /**
     * On success, and only with both values known, opens AutonymActivity in modify mode with name
     * and ID pre-filled. Otherwise a dialog appears only when a message exists and the code is
     * null or non-zero; for example, code 0 with a message shows nothing. The identity label is
     * disabled on every non-opening path.
     */
    override fun onCertCheckResult(success: Boolean, apiErrorCode: Int?, errorMessage: String?) {
        if (success && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(personalId)) {
            Bundle().apply {
                putInt("openType", AutonymFastActivity.OPEN_TYPE_MODIFY)
                putString("realName", realName)
                putString("personalId", personalId)
                AutonymActivity.start(this@AutonymStatusActivity, this)
            }
        } else {
            if ((apiErrorCode == null || apiErrorCode != 0) && !TextUtils.isEmpty(errorMessage)) {
                showMessageDialog(errorMessage!!)
            }
            findViewById<TextView>(R.id.identity_info_edit_tv)?.isEnabled = false
        }
    }

    /**
     * Builds a single-button dialog that dismisses itself on tap; it is not kept in alertDialog,
     * so onDestroy does not dismiss it.
     */
    private fun showMessageDialog(dialogMsg: String) {
        val builder: HMUIDialogHelper.Builder01 = HMUIDialogHelper.Builder04(this)
                .setMessage(dialogMsg)
        val itemParams: IDialogContentProvider.ButtonParams =
                IDialogContentProvider.ButtonParams()
        itemParams.setButtonStyle(0)
        itemParams.setAutoDismiss(true)
        itemParams.setText(getString(R.string.str_know))
        builder.setButton(itemParams).build().show()
    }

    //更新UI显示状态
    private fun updateConfigVisibility() {
        // Both flags come from the "Platform" config module with default false. They are compared
        // with == true, so a false or missing value hides the row.
        val ocrIdTypeSwitchEnabled = ConfigCenterManager.requireInstance()
                .getModuleAccessor("Platform")
                .getValue("ocr_edit_switch", false)

        val ocrIDTypeSwitchEnabled = ConfigCenterManager.requireInstance()
                .getModuleAccessor("Platform")
                .getValue("ocr_type_switch", false)

        // ocr_edit_switch controls the photo row, while ocr_type_switch below controls the
        // certificate type row.
        if (ocrIdTypeSwitchEnabled == true) {
            findViewById<RelativeLayout>(R.id.phone_info_rl).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.phone_info_rl).visibility = View.GONE
        }

        //证件信息
        if (ocrIDTypeSwitchEnabled == true) {
            findViewById<RelativeLayout>(R.id.certificate_type).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.certificate_type).visibility = View.GONE
        }

    }

    /**
     * The promotional image shows only for adSource 1. The row listeners read realName and
     * personalId when tapped, not when attached, so they follow whatever the presenter last
     * reported.
     */
    private fun setupViews() {
        findViewById<ImageView>(R.id.newPreferential_iv).visibility = if (adSource == 1) {
            findViewById<ImageView>(R.id.newPreferential_iv).setImageResource(R
                    .drawable.icon_autonym_new_preferential)
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<RelativeLayout>(R.id.identity_info_rl)?.setOnClickListener(object :
                NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                //已经认证
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(personalId)) {
                    presenter?.onIdentityInfoClick()
                } else {
                    openAutonymPage()
                }
                // Tracked after either branch, so every click the NoDoubleClickListener lets
                // through is logged.
                val clickButtonEvent = ClickButtonEvent("usr", "usr_certification_classification", "usr_click_certification_identity")
                HiUBT.getInstance().track(clickButtonEvent)

            }

        })
        findViewById<RelativeLayout>(R.id.phone_info_rl)?.setOnClickListener(object :
                NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                //已经认证
                if (!TextUtils.isEmpty(personalId) && !TextUtils.isEmpty(realName)) {
                    presenter?.onPhoneInfoClick()
                } else {
                    showPhoneUploadDialog()
                }
                val clickButtonEvent = ClickButtonEvent("usr", "usr_certification_classification", "usr_certification_idPhoto")
                HiUBT.getInstance().track(clickButtonEvent)
            }
        })
        findViewById<RelativeLayout>(R.id.certificate_type)?.setOnClickListener(object :
                NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View?) {
                //已经认证
                if (!TextUtils.isEmpty(personalId) && !TextUtils.isEmpty(realName)) {
                    presenter?.onCertificateTypeClick()
                } else {
                    // An unverified user tapping the certificate row gets the same verify-first
                    // prompt as the photo row.
                    showPhoneUploadDialog()
                }
                val clickButtonEvent = ClickButtonEvent("usr", "usr_certification_classification", "usr_certification_idType")
                HiUBT.getInstance().track(clickButtonEvent)
            }
        })
        findViewById<TextView>(R.id.user_associated_account_tv)?.setOnClickListener(object : NoDoubleClickListener(){
            public override fun onNoDoubleClick(v: View?) {
                trackAccountsEnquire()
                val accountsUrl = buildAccountsUrl()
                WebStarter.with(this@AutonymStatusActivity.baseContext).setUrl(accountsUrl).start()
            }

        })
    }

    private fun trackAccountsEnquire() {
        ClickButtonEvent("usr",
                "usr_certification_classification",
                "usr_accounts_enquire").let {
            HiUBT.getInstance().track(it)
        }
    }

    /**
     * Inserts the environment name plus a slash before "latest/" unless the environment is "pro".
     * For example, env "test" yields ".../test/latest/index.html#/accounts/", while "pro" yields
     * ".../latest/index.html#/accounts/".
     */
    private fun buildAccountsUrl(): String {
        val env = EnvironmentManger.getInstance().getEnvName()
        return "https://m.app.example/AppAuthH5/" +
                "${if ("pro" != env) {
                    "$env/"
                } else {
                    ""
                }}" +
                "latest/index.html#/accounts/"
    }

    /**
     * Forwards the entry extras to the verification page. An openType matching neither constant
     * leaves "isCertStatus" unset. callbackKey is put into the bundle only when non-empty, but
     * recordCallbackKey is called after the start regardless.
     */
    private fun openAutonymPage() {
        val bundle = Bundle()
        bundle.putInt("openType", openType)
        bundle.putInt("adSource", adSource)
        bundle.putString("desUrl", desUrl)
        bundle.putString("source", source)
        bundle.putBoolean("showPlatformHint", showPlatformHint)
        when(openType){
            AutonymFastActivity.OPEN_TYPE_DEFAULT -> bundle.putBoolean("isCertStatus", false)
            AutonymFastActivity.OPEN_TYPE_CERT_STATUS -> bundle.putBoolean("isCertStatus", certStatus)
        }
        if (!EmptyUtils.isEmpty(callbackKey)) {
            bundle.putString("callbackKey", callbackKey)
        }
        AutonymActivity.start(this@AutonymStatusActivity, bundle)
        AutonymUtil.recordCallbackKey(callbackKey)
    }

    // 未实名时提示先完成身份认证
    private fun showPhoneUploadDialog() {
        val builder: HMUIDialogHelper.Builder01 = HMUIDialogHelper.Builder01(this)
                .setTitle(getString(R.string.person_phone_upload_dialog_title))
                .setCancelable(true)
        val itemParams: IDialogContentProvider.ButtonParams =
                IDialogContentProvider.ButtonParams()
        itemParams.setText(getString(R.string.person_phone_upload_dialog_ok))
        itemParams.setButtonStyle(0)
        itemParams.setClickListener {
            if (alertDialog?.isShowing == true) {
                alertDialog?.dismiss()
            }
        }
        builder.setButton(itemParams)
        alertDialog = builder.build()
        alertDialog?.setCanceledOnTouchOutside(true)
        alertDialog?.setCancelable(true)
        alertDialog?.show()
    }

    /**
     * adSource values that cause init to register this activity with AutonymStackManager.
     */
    private var stackClearSources = intArrayOf(2)

    companion object {

        // Request code used when the caller is an Activity, so that caller can match the result
        // set on exit.
        const val requestCode = 20000

        // An Activity context starts this screen for a result, so it can receive RESULT_OK after a
        // photo upload; any other context starts it without a result.
        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, AutonymStatusActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.user_activity_autonym_status
    }

    override fun getTopBarResid(): Int {
        return R.id.top_bar
    }

    override fun init() {
        super.init()
        // All extras are read before setupViews and the presenter are created, because
        // openAutonymPage and the presenter constructor use them.
        openType = intent.getIntExtra("openType", 0)
        certStatus = intent.getBooleanExtra("isCertStatus", false)
        callbackKey = intent.getStringExtra("callbackKey")
        certScope = intent.getSerializableExtra("aliCertScope") as CertScope?
        adSource = intent.getIntExtra("adSource", 0)
        // The query parameter wins over the extra; the extra is used only when the parameter is
        // absent or empty.
        desUrl = intent.data?.getQueryParameter("desUrl")
        if (TextUtils.isEmpty(desUrl)) {
            desUrl = intent.getStringExtra("desUrl")
        }
        source = intent.data?.getQueryParameter("source")
        if (TextUtils.isEmpty(source)) {
            source = intent.getStringExtra("source")
        }

        backToFrom = intent.getBooleanExtra("backToFrom", false)
        showPlatformHint = intent.getBooleanExtra("showPlatformHint", true)
        if (stackClearSources.contains(adSource) || backToFrom) {
            AutonymStackManager.getInstance().addActivity(this)
        }
        setupViews()

        // The presenter receives desUrl and reports status back through showIdentityInfo,
        // showPhoneUploadState, showCertificateList and onCertCheckResult.
        presenter = AutonymStatusPresenterImpl(this, this, desUrl)
        setPresenter(presenter)
        presenter?.loadAutonymStatus()

        // The config flags are applied after the presenter starts loading, and only decide which
        // rows are visible.
        updateConfigVisibility()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // Without a successful upload no result is set, so a caller using requestCode gets the
        // Activity default of RESULT_CANCELED.
        if (phoneUploaded) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter turns the remaining presenter?. calls in pending click callbacks
        // into no-ops.
        presenter = null
        alertDialog?.dismiss()
    }

    override fun onLeftAction() {
        // Mirrors onBackPressed, so the top bar's back action and the system back button report
        // the same result.
        if (phoneUploaded) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the PageViewEvent in onStart under the same page ID, giving one page-out
        // event per stop.
        val pageViewOutEvent = PageViewOutEvent("usr", "usr_certification_classification")
        HiUBT.getInstance().track(pageViewOutEvent)
    }

    override fun onStart() {
        super.onStart()
        // A page view is logged on every onStart, and a page-out event is logged on every onStop,
        // under the same page ID.
        val pageViewEvent = PageViewEvent("usr", "usr_certification_classification")
        HiUBT.getInstance().track(pageViewEvent)
    }
}
