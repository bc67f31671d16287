/*
 * Shows an introduction page before face authentication and picks between two modes from the
 * auth_type extra: "1" is verify mode, and any other value, including a missing one, is declare
 * mode. Verify mode also shows an agreement toggle that must be selected before the confirm button
 * does anything. The page fills three description lines from the authItems array. It closes
 * straight away, after closing FaceBundleManger, when that array has fewer than three entries.
 * Confirming closes FaceBundleManger, sets finishOnResume and clears the page, and onResume then
 * dismisses any open dialog and finishes. Back and the top bar's left button instead ask for
 * confirmation before leaving.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.web.WebActivity
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.util.showConfirmDialog
import com.cytavel.routerprotocol.service.facebundle.FaceBundleManger
import com.cytavel.ui.widget.HMUIToast
import kotlinx.android.synthetic.main.activity_sc_face_auth_introduce.*

class SCFaceAuthActivity: BaseBackActivity() {

    // Intent extra keys and the auth_type values compared against them.
    companion object {
        const val authTypeKey = "auth_type"
        const val detailsUrlKey = "details_url"
        const val authItemsKey = "authItems"
        const val verifyType = "1"
        const val declareType = "2"
    }

    // Set by the confirm button; the next onResume then finishes the activity.
    var finishOnResume = false
    // Kept so onResume can dismiss a confirmation dialog that is still open.
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val detailsUrl = intent.getStringExtra(detailsUrlKey)
        val authItems = intent.getStringArrayExtra(authItemsKey)
        val authType = intent.getStringExtra(authTypeKey)
        // For example, an array with only two items makes the activity close before any view is
        // filled in.
        if(authItems == null || authItems.size < 3) {
            FaceBundleManger.close()
            finish()
            return
        }

        if (authType == verifyType) {
            top_bar.setTitle(R.string.sc_face_verify_title)
            tv_content_begin.setText(R.string.sc_face_verify_content)
            ivChooseCar.visibility = View.VISIBLE
            tv_rule_action_desc.setText(R.string.sc_face_verify_agree)
            face_auth_confirm.setText(R.string.sc_face_verify_auth)
            ivChooseCar.setOnClickListener {
                ivChooseCar.isSelected = !ivChooseCar.isSelected
            }
        } else {
            top_bar.setTitle(R.string.sc_face_declare_title)
            tv_content_begin.setText(R.string.sc_face_declare_content)
            ivChooseCar.visibility = View.GONE
            tv_rule_action_desc.setText(R.string.sc_face_verify_look)
            face_auth_confirm.setText(R.string.sc_face_verify_open)
        }

        // The format string is applied once for each of the first three items; entries beyond the
        // third are ignored.
        tv_dec_first.text = String.format(getString(R.string.sc_face_verify_format), authItems[0])
        tv_dec_second.text = String.format(getString(R.string.sc_face_verify_format), authItems[1])
        tv_dec_third.text = String.format(getString(R.string.sc_face_verify_format), authItems[2])

        Glide.with(this)
                .load("https://resource.assets.example/pic_safe.png")
                .into(iv_bg)
        val textView = findViewById<TextView>(R.id.tv_rich)
        val text = SpannableString(getString(R.string.sc_face_status_detail_second_desc))
        // Colors the characters at indexes 5 to 20; setSpan throws if the string resource is
        // shorter than 21 characters.
        text.setSpan(ForegroundColorSpan(Color.parseColor("#0088FF")), 5, 21,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.setText(text)


        topBar.setOnLeftClickListener {
            showConfirmDialog()
        }

        face_auth_confirm.setOnClickListener {
            // Only verify mode requires the agreement toggle; in declare mode the confirm button
            // always proceeds.
            if (authType == verifyType && !ivChooseCar.isSelected) {
                HMUIToast.toast(this, getString(R.string.sc_auth_unselected_toast))
                return@setOnClickListener
            }
            FaceBundleManger.close()
            finishOnResume = true
            // The page is emptied right away, but finish is deferred to onResume.
            rl_parent.removeAllViews()
        }


        face_auth_link.setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java)
                    .putExtra("url", detailsUrl?.trim()))
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_sc_face_auth_introduce
    }

    // Whatever animations are requested, enter and exit transitions are always replaced with none.
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0,0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and shows the confirmation dialog instead of closing the page.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showConfirmDialog() {
        val title = getString(R.string.sc_face_verify_dialog_title)
        val content = getString(R.string.sc_face_verify_dialog_content)
        val left = getString(R.string.sc_face_verify_dialog_left_button)
        val right = getString(R.string.sc_face_verify_dialog_right_button)
        // The first callback finishes the activity and the second does nothing.
        dialog = showConfirmDialog(this, title, content, left, right, false, {
            finish()
        }, { })
    }

    override fun onResume() {
        super.onResume()
        if(finishOnResume) {
            dialog?.dismiss()
            finish()
        }
    }

}
