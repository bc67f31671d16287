/*
 * Shows the outcome of a video certification upload passed in through intent extras and reports a
 * CertFinishEvent on EventBus when the user leaves. onCreate stores the success flag and code,
 * showResult picks the success or failure layout, and bindClickListeners wires the buttons. On
 * success the close and reverification views are hidden, and both back and the acknowledge button
 * post the event with false and the stored code. On failure, reverification posts true with no
 * code, while close and back go through a confirm dialog that posts false with the code.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.entity.CertFinishEvent
import com.cytavel.middle.securitycenter.util.buildConfirmDialog
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import org.greenrobot.eventbus.EventBus

class CertResultActivity : BaseActivity() {

    companion object {
        const val EXTRA_SUCCESS = "success"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CODE = "code"
    }

    /**
     * Built on first use in showExitDialog and dismissed in onDestroy.
     */
    private var exitDialog: Dialog? = null

    /**
     * Read once in onCreate; decides whether back leaves at once or asks for confirmation first.
     */
    private var success = false

    /**
     * Result code from the intent, for example 997 when CertLoadingActivity timed out; it is sent
     * in every CertFinishEvent whose first argument is false.
     */
    private var code: String? = null

    override fun getContentView() = R.layout.activity_sc_vehicle_verify

    /**
     * A successful result leaves without asking and posts the same event as the acknowledge
     * button.
     */
    override fun onBackPressed() {
        if (success) {
            EventBus.getDefault().post(CertFinishEvent(false, code))
            finish()
        } else {
            showExitDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.sc_common_color_000000).fitsSystemWindows(true).init()
        success = intent.getBooleanExtra(EXTRA_SUCCESS, false)
        code = intent.getStringExtra(EXTRA_CODE)
        val title = intent.getStringExtra(EXTRA_TITLE)
        // A missing title becomes empty, so showResult falls back to the default failure title.
        showResult(success, title ?: "")
        bindClickListeners()
    }

    /**
     * Dismisses a showing dialog before the window goes away and releases the ImmersionBar setup
     * made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        exitDialog?.also {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        exitDialog = null
        ImmersionBar.with(this).destroy()
    }

    /**
     * Success ignores the title and uses fixed strings; failure shows the given title, or the
     * default one when it is empty.
     */
    private fun showResult(success: Boolean, title: String) {
        if (success) {
            findViewById<ImageView>(R.id.cert_result_close_iv).hide()
            findViewById<TextView>(R.id.cert_result_reverification_txt).hide()
            findViewById<TextView>(R.id.cert_result_know_txt).setBackgroundResource(R.drawable.sc_shape_bg_b2_radius_8)
            findViewById<ImageView>(R.id.cert_result_iv).setImageResource(R.drawable.sc_cert_result_succeed)
            findViewById<TextView>(R.id.cert_result_title).text = getString(R.string.sc_cert_upload_success_default)
            findViewById<TextView>(R.id.cert_result_subtitle).text = getString(R.string.sc_result_verification_successful_hint)
        } else {
            findViewById<ImageView>(R.id.cert_result_close_iv).show()
            findViewById<ImageView>(R.id.cert_result_iv).setImageResource(R.drawable.sc_cert_result_failed)
            findViewById<TextView>(R.id.cert_result_reverification_txt).show()
            findViewById<TextView>(R.id.cert_result_title).show()
            findViewById<TextView>(R.id.cert_result_title).text = if (title.isEmpty()) {
                getString(R.string.sc_cert_upload_failed_default)
            } else {
                title
            }
            // Codes 998 and 996 hide the subtitle; any other code, including null, shows the
            // failure hint with two colored ranges.
            if (("998" == code || "996" == code)) findViewById<TextView>(R.id.cert_result_subtitle).hide() else {
                findViewById<TextView>(R.id.cert_result_subtitle).show()
                val spanner = SpannableString(getString(R.string.sc_result_verification_failure_hint))
                // Spans cover characters 7 up to 9 and 11 up to 15 of the hint string, so the
                // string needs at least 15 characters or setSpan throws IndexOutOfBoundsException.
                // Changing the string's wording means rechecking these offsets.
                spanner.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(this, R.color.sc_common_color_1989FA)),
                        7, 9,
                        0)
                spanner.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.sc_common_color_1989FA)),
                        11, 15,
                        0)
                findViewById<TextView>(R.id.cert_result_subtitle).text = spanner
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.cert_result_close_iv).setOnClickListener {
            showExitDialog()
        }
        // Reverification is only visible on failure; it posts true with a null code instead of the
        // stored one.
        findViewById<TextView>(R.id.cert_result_reverification_txt).setOnClickListener {
            EventBus.getDefault().post(CertFinishEvent(true, null))
            finish()
        }
        findViewById<TextView>(R.id.cert_result_know_txt).setOnClickListener {
            EventBus.getDefault().post(CertFinishEvent(false, code))
            finish()
        }
    }

    /**
     * Built on first use and reused; its confirm listener posts the event with false and the
     * stored code, then finishes.
     */
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = buildConfirmDialog(
                    getString(R.string.sc_cert_exit_dialog_title),
                    getString(R.string.sc_cert_exit_dialog_msg),
                    getString(R.string.sc_common_dialog_cancel),
                    getString(R.string.sc_common_dialog_confirm),
                    true,
                    null,
                    View.OnClickListener {
                        EventBus.getDefault().post(CertFinishEvent(false, code))
                        finish()
                    })
        }
        if (!exitDialog!!.isShowing) {
            exitDialog!!.show()
        }
    }
}
