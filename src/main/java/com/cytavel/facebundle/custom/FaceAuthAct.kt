/*
 * Shows the face-authorization intro page, set up from the auth type, details URL and image URL in
 * the launching intent. With type "1" the user must tick a checkbox before verifying; without the
 * tick, a rules panel opens with look, agree and disagree actions. Verifying or agreeing calls
 * FaceAuth finishAuth and logs an action event, while the back key, the back icon and disagreeing
 * call cancelAuth and close the page. Camera permissions are requested on create, a denial is
 * handled by the inherited permission dialog, and analytics page events mark the start and end of
 * the activity.
 */
package com.cytavel.facebundle.custom

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cytavel.bundlelibrary.web.WebActivity
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.custom.event.CFaceEventU
import com.cytavel.majia.R

class FaceAuthAct : BaseFaceAct() {

    /**
     * Both event ids start with agreement-page values and are replaced in initViews for any other
     * auth type, before pageStart uses them.
     */
    private var pageEventId = "risk_self_face_authorization_page"
    private var actionEventId = "risk_face_togo_statement"

    private lateinit var chooseImageView: ImageView

    private fun toggleAgreementChecked(view: View) {
        // The selected state is the only record of the agreement tick; onBeginVerifyClicked reads
        // it.
        chooseImageView.isSelected = !chooseImageView.isSelected
    }

    private fun onUrlClicked(url: String?, view: View) {
        openWebPage(url)
    }

    private fun onBeginVerifyClicked(authType: String?, url: String?, view: View) {
        // Only the agreement type waits for the tick; any other type, including a missing extra,
        // completes at once.
        if (authType == AUTH_TYPE_AGREEMENT) {
            if (!chooseImageView.isSelected) {
                showAgreementRules(url)
                return
            }
        }
        completeAuth()

    }

    private fun onExitConfirmed(view: View) {
        // Sets RESULT_OK even though the auth is cancelled, matching the back key handling.
        FaceAuth.instance.cancelAuth()
        setResult(RESULT_OK)
        finish()
    }

    private fun onLookRuleClicked(url: String?, view: View) {
        openWebPage(url)
    }

    private fun onAgreeRuleClicked(view: View) {
        completeAuth()
    }

    private fun openWebPage(url: String?) {
        // A missing URL shows a toast instead of opening the page; the URL is trimmed and passed
        // under the "url" extra.
        if (url == null) {
            showToast("url is null")
            return
        }
        startActivity(
            Intent(this@FaceAuthAct, WebActivity::class.java)
                .putExtra("url", url.trim())
        )
    }

    private fun onDisagreeRuleClicked(view: View) {
        // Unlike the exit button and the back key, this path sets no result.
        FaceAuth.instance.cancelAuth()
        finish()
    }

    private fun showAgreementRules(url: String?) {
        // Listeners are attached again each time the panel is shown, so they capture the latest
        // URL.
        findViewById<View>(R.id.rl_tips_contain).visibility = View.VISIBLE
        findViewById<View>(R.id.rl_face_server_rule_tips).visibility = View.VISIBLE
        findViewById<View>(R.id.tv_look_rule).setOnClickListener { view ->
            onLookRuleClicked(url, view)
        }
        findViewById<View>(R.id.tv_agree_rule).setOnClickListener { view ->
            onAgreeRuleClicked(view)
        }
        findViewById<View>(R.id.tv_disagree_rule).setOnClickListener { view ->
            onDisagreeRuleClicked(view)
        }
    }

    private fun loadFaceImage(imageUrl: String?) {
        val faceImageView = findViewById<ImageView>(R.id.iv_face_auth)
        // With no URL the image view is left as the layout set it; otherwise Glide caches the
        // transformed resource on disk.
        if (imageUrl.isNullOrEmpty()) {
            return
        }
        Glide.with(this@FaceAuthAct)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(faceImageView)
    }

    private fun initViews() {
        val url = intent.getStringExtra(KEY_DETAILS_URL)
        val imageUrl = intent.getStringExtra(KEY_IMAGE_URL)
        val authType = intent.getStringExtra(KEY_AUTH_TYPE)

        findViewById<View>(R.id.tv_begin_verify).setOnClickListener { view ->
            onBeginVerifyClicked(authType, url, view)
        }
        chooseImageView = findViewById(R.id.iv_choose)
        val ruleTextView = findViewById<TextView>(R.id.tv_rule_action_desc)
        // Null or any value other than AUTH_TYPE_AGREEMENT takes the declaration branch, which
        // hides the checkbox.
        if (authType == AUTH_TYPE_AGREEMENT) {
            chooseImageView.visibility = View.VISIBLE
            ruleTextView.text = getString(R.string.hello_auth_face_agree_text)
        } else {
            pageEventId = "risk_self_face_declaration_page"
            actionEventId = "risk_face_togo"
            chooseImageView.visibility = View.GONE
            ruleTextView.text = getString(R.string.hello_auth_face_look)
        }
        findViewById<View>(R.id.face_auth_link)
            .setOnClickListener { view -> onUrlClicked(url, view) }
        chooseImageView.setOnClickListener { view -> toggleAgreementChecked(view) }
        findViewById<View>(R.id.iv_finish_back).setOnClickListener { view ->
            onExitConfirmed(view)
        }
        loadFaceImage(imageUrl)
        // Must run after the event ids are settled, so that pageStart and the pageEnd in onDestroy
        // use the same id.
        CFaceEventU.instance.pageStart(pageEventId)
    }

    private fun completeAuth() {
        FaceAuth.instance.finishAuth()
        // finish only schedules the close, so the action event is still logged afterwards.
        finish()
        CFaceEventU.instance.actionEvent(pageEventId, actionEventId)
    }

    override fun onPermissionDenied() {
        showPermissionDialog()
    }

    override fun onRecordingStopped() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.security_activity_face_auth)
        initViews()

        // Requested up front; a denial reaches onPermissionDenied, which shows the permission
        // dialog.
        if (!hasPermissions(Constants.permissions())) {
            requestCameraPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CFaceEventU.instance.pageEnd(pageEventId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Acts only on the key-down of back, doing what onExitConfirmed does; returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            FaceAuth.instance.cancelAuth()
            setResult(RESULT_OK)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Every requested transition is replaced with no animation.
        super.overridePendingTransition(0, 0)
    }

    companion object {
        const val KEY_DETAILS_URL = "details_url"
        const val KEY_IMAGE_URL = "image_url"
        const val KEY_AUTH_TYPE = "auth_type"
        /**
         * AUTH_TYPE_AGREEMENT is the only one of these constants that this class compares against.
         */
        const val AUTH_TYPE_AGREEMENT = "1"
        const val AUTH_TYPE_DECLARATION = "2"
    }
}
