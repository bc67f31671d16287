/*
 * Base for manual code-entry screens. It builds the presenter lazily from the subclass's
 * createPresenter. In init it wires that presenter in and passes it the scan id from the launching
 * intent, using a default when the id is missing. finishWithResult sends the result bundle as a
 * local broadcast, then returns it to the caller as the activity result and finishes. Presenter
 * callbacks that subclasses may override are given empty defaults here.
 */
package com.cytavel.platform.scan.internal.manual

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.manual.presenter.OpenLockManualPresenter
import kotlin.Lazy

abstract class BaseManualActivity : BaseBackActivity(), OpenLockManualPresenter.View {

    abstract fun createPresenter(): OpenLockManualPresenter

    /**
     * createPresenter is called once, on the first read of presenter, not during construction, so
     * any subclass state it uses is already initialized.
     */
    private val mPresenterLazy: Lazy<OpenLockManualPresenter> = lazy { createPresenter() }

    val presenter: OpenLockManualPresenter
        get() = mPresenterLazy.value

    override fun getContext(): Context = this

    override fun getActivity(): Activity = this

    override fun finishWithResult(bundle: Bundle?) {
        // The data is copied into a fresh bundle so that a null argument still gives both the
        // broadcast and the result an empty extras bundle.
        val resultData = Bundle()
        if (bundle != null) {
            resultData.putAll(bundle)
        }
        // Notify scan listeners, then hand the same data back to the caller
        val intent = Intent()
        intent.action = "broadcase_finish_scan_action"
        intent.putExtra("result.data", resultData)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        val data = Intent()
        data.putExtras(resultData)
        setResult(4112, data)
        finish()
    }

    open fun onReset() {

    }

    override fun onTimeout() {

    }

    override fun onCodeInputError() {

    }

    /**
     * The span covers the whole hint and its size is in dip, because the second argument is true.
     * Only the hint is resized; typed text keeps the view's own size.
     */
    fun setStyledHint(editText: EditText, hint: String?, textSize: Int) {
        val spannableString = SpannableString(hint)
        val absoluteSizeSpan = AbsoluteSizeSpan(textSize, true)
        spannableString.setSpan(
            absoluteSizeSpan,
            0,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        editText.hint = SpannedString.valueOf(spannableString)
    }


    private var scanId: String? = null

    protected override fun init() {
        super.init()

        ImmersionBar.with(this)
            .statusBarColor(R.color.color_white_bg)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .init()

        // Reading presenter here is what triggers createPresenter.
        setPresenter(presenter)

        scanId = intent.getStringExtra("scan_id_k")
        // A missing or empty extra falls back to the default id. For example,
        // PlatformManualActivity.start puts no "scan_id_k", so its presenter receives
        // "scan.create.ride".
        scanId = if (TextUtils.isEmpty(scanId)) "scan.create.ride" else scanId
        presenter.setScanId(scanId)
    }

    /**
     * Changes only the local field, not the presenter's copy; the open-lock click reads it back
     * through getScanId.
     */
    fun setScanId(scanId: String?) {
        this.scanId = scanId
    }

    fun getScanId(): String? {
        return scanId
    }

}
