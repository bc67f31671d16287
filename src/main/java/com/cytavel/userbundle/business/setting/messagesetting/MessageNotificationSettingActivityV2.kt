/*
 * Notification settings screen: it shows the app's system push status, a colored link to an
 * example page, two guide dialogs, and a list of message-type rows that the presenter supplies
 * through showModels. Startup runs in a fixed order: read push permission, find views, bind
 * listeners, render text, then ask the presenter to load settings. pushEnabled is read again on
 * every resume, so returning from system settings updates the status line. When the screen closes,
 * the rows whose status is closed are serialized to JSON and returned to the caller as the
 * activity result.
 */
package com.cytavel.userbundle.business.setting.messagesetting

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.ui.app.dialog.HMUIDialogHelperV2
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.setting.messagesetting.helper.MessageSettingTrackHelper
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleMessageSettingsModel
import com.cytavel.userbundle.business.setting.messagesetting.presenter.MessageNotificationPresenter
import com.cytavel.userbundle.business.setting.messagesetting.presenter.MessageNotificationPresenterImpl
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessageAppStatusViewV2
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessageSettingItemViewV2
import com.cytavel.userbundle.utils.NotificationUtils
import com.yanzhenjie.permission.AndPermission
import java.util.Calendar

class MessageNotificationSettingActivityV2 : BaseBackActivity(),MessageNotificationPresenter.View {
    /**
     * Starts at 0, so the first click always passes the 500 ms double-click check.
     */
    private var lastClickTime: Long = 0
    private var showExampleText: TextView? = null
    private var pushSwitchText: TextView? = null
    private var appCloseGuide: ImageView? = null
    private var appOpenGuide: ImageView? = null
    private var newMessageLayout: RelativeLayout? = null
    private var notificationsLayout: LinearLayout? = null
    /**
     * Set only by showModels and only when it gets a non-empty list; returnResultAndFinish builds
     * the activity result from this field.
     */
    private var settingsList: List<CapsuleMessageSettingsModel>? = null
    /**
     * Nullable; every check compares it with == true, so null is handled the same as disabled.
     */
    private var pushEnabled: Boolean? = true
    /**
     * Created on first access, which is the loadSettings call at the end of init, and receives
     * this activity both as the context and as the view callback.
     */
    private val presenter by lazy {
        MessageNotificationPresenterImpl(this, this)
    }

    companion object {
        private const val MESSAGE_PUSH_EXAMPLE_URL =
                "https://m.app.example/mf/spa/u_haiawt/latest/MA2305174206052127359894078.html?activityCode=MA2305174206052127359894078"

        @JvmStatic
        fun start(from: Activity?) {
            // A null caller does nothing; otherwise the screen opens for a result with request
            // code 1, so the caller can read the returned settings JSON.
            if (from != null) {
                val intent = Intent(from, MessageNotificationSettingActivityV2::class.java)
                from.startActivityForResult(intent, 1)
            }
        }
    }

    override fun getContentView() = R.layout.user_activity_message_notification_setting

    /**
     * pushEnabled must be read before refreshUi, which renders from it, and views must be found
     * before bindListeners, because the safe calls there would silently skip null views.
     */
    override fun init() {
        super.init()
        pushEnabled = NotificationUtils.isNotificationEnabled(this)
        MessageSettingTrackHelper.trackPageShow()
        initViews()
        bindListeners()
        refreshUi()
        presenter.loadSettings()
    }

    override fun isTintStatusBar(): Boolean  = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results from any request code: a non-blank JSON string under
        // "UserCapsuleMessageSettings" is parsed into a model list and passed to the presenter,
        // and a parse failure is only logged.
        data?.apply {
            val str = getStringExtra("UserCapsuleMessageSettings")
            if (!str.isNullOrBlank()) {
                try {
                    val settingsList = Gson().fromJson<List<CapsuleMessageSettingsModel>>(
                            str,
                            object : TypeToken<List<CapsuleMessageSettingsModel>>() {}.type)
                    if (settingsList != null) {
                        presenter.updateSettings(settingsList)
                    }
                } catch (e: Exception) {
                    Logger.e("Exception")
                }
            }
        }

    }

    /**
     * Builds the result intent and calls finish before the default back handling runs, so the
     * caller always gets RESULT_OK with the filtered list.
     */
    override fun onBackPressed() {
        returnResultAndFinish()
        super.onBackPressed()
    }


    /**
     * Rereads the permission on each resume, so a change made in the system settings page opened
     * by onPushSwitchClick shows as soon as the user returns.
     */
    override fun onResume() {
        super.onResume()
        pushEnabled = NotificationUtils.isNotificationEnabled(this)
        updatePushStatusText()
    }


    private fun finishWithResult() {
        returnResultAndFinish()
    }

    private fun initViews() {
        showExampleText = findViewById(R.id.show_example_tv)
        appCloseGuide = findViewById(R.id.app_close_guide)
        appOpenGuide = findViewById(R.id.app_open_guide)
        newMessageLayout = findViewById(R.id.new_message_layout)
        pushSwitchText = findViewById(R.id.new_message_push_switch)
        notificationsLayout = findViewById(R.id.message_notifications_layout)

        // The top bar's left button ends the screen through the same result path as the back key.
        findViewById<TopBar>(R.id.top_bar)?.setOnLeftClickListener { finishWithResult() }
    }

    private fun bindListeners() {
        // Listeners are bound as function references, so each handler's View parameter receives
        // the clicked view.
        showExampleText?.setOnClickListener(::onExampleClick)
        appCloseGuide?.setOnClickListener(::onAppCloseGuideClick)
        appOpenGuide?.setOnClickListener(::onAppOpenGuideClick)
        newMessageLayout?.setOnClickListener(::onPushSwitchClick)
    }

    private fun onExampleClick(view: View) {
        MessageSettingTrackHelper.trackExampleClick()
        WebStarter.with(this)
                .setTitle(getString(R.string.user_message_push_example_text))
                .setUrl(MESSAGE_PUSH_EXAMPLE_URL)
                .start()
    }

    private fun onAppCloseGuideClick(view: View) {
        MessageSettingTrackHelper.trackAppCloseGuideClick()
        showStatusDialog(getString(R.string.user_message_app_close_title_text),
                getString(R.string.user_message_app_close_content_text),
                R.drawable.app_close_message_img)
    }

    private fun onAppOpenGuideClick(view: View) {
        MessageSettingTrackHelper.trackAppOpenGuideClick()
        showStatusDialog(getString(R.string.user_message_app_open_title_text),
                getString(R.string.user_message_app_open_content_text),
                R.drawable.app_open_message_img)
    }

    /**
     * With push enabled this opens the per-type settings screen and logs the current status;
     * otherwise it opens the app's permission settings page through AndPermission, so the user can
     * turn notifications on.
     */
    private fun onPushSwitchClick(view: View) {
        if (!isDoubleClick()) {
            if (pushEnabled == true) {
                MessageSettingActivityV2.start(this)
                MessageSettingTrackHelper.trackSwitchClick(
                    resources.getString(R.string.user_message_notifications_new_message_push_text),
                    getPushStatus()
                )
            } else {
                AndPermission.with(this)
                        .runtime()
                        .setting()
                        .start()
            }
        }
    }

    private fun refreshUi() {
        updateExampleText()
        updatePushStatusText()
    }

    private fun updatePushStatusText() {
        val text: SpannableString
        if (pushEnabled == true) {
            text = SpannableString(resources.getString(R.string.user_message_notifications_new_message_push_status_open))
        } else {
            text = SpannableString(resources.getString(R.string.user_message_notifications_new_message_push_status_close))
            val what = ForegroundColorSpan(
                    resources.getColor(R.color.user_message_setting_show_example_bg)
            )
            // Colors characters 0 to 2 of the closed-status text, so that string must have at
            // least three characters or setSpan throws IndexOutOfBoundsException.
            val spanEndIndex = 3
            text.setSpan(
                    what,
                    0,
                    spanEndIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // An exposure event is logged on every call, which means once in init and again on each
        // onResume.
        MessageSettingTrackHelper.trackSwitchExpose(
            resources.getString(R.string.user_message_notifications_new_message_push_text),
            getPushStatus()
        )
        pushSwitchText?.text = text
    }

    /**
     * The inner return statements exit the function directly; any value other than true, including
     * null, gives "close".
     */
    private fun getPushStatus(): String {
        return if(pushEnabled == true) {
            return "open"
        } else {
            return "close"
        }
    }

    private fun updateExampleText() {
        val text = SpannableString(resources.getString(R.string.user_message_notifications_show_example_text))
        val what = ForegroundColorSpan(
                resources.getColor(R.color.user_message_setting_show_example_bg)
        )
        // The end index is exclusive, so characters 24 to 27 are colored, four in all; the string
        // must have at least 28 characters.
        val spanStartIndex = 24
        val spanEndIndex = 28
        text.setSpan(
                what,
                spanStartIndex,
                spanEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        showExampleText?.text = text
    }

    /**
     * Example: a click at 1000 ms passes and stores 1000; a click at 1400 (a gap of 400, not over
     * 500) is ignored and leaves the stored time unchanged; a click at 1600 (a gap of 600) passes
     * again.
     */
    private fun isDoubleClick(): Boolean {
        val currentTime = Calendar.getInstance().timeInMillis
        return if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime
            false
        } else {
            true
        }
    }

    /**
     * Builds a cancelable dialog with the title as its message, a MessageAppStatusViewV2 set up
     * with the tips text and image as content, and one acknowledge button.
     */
    private fun showStatusDialog(title: String, tips: String, @DrawableRes imageId: Int) {
        val button = IDialogContentProvider.ButtonParams().apply {
            setStyle(0)
            setText(resources.getString(R.string.mt_title_i_know))
            setTextSize(16)
            // The button's handler does nothing, so the dialog helper alone decides whether a
            // click dismisses the dialog.
            setClickListener(this@MessageNotificationSettingActivityV2::onEmptyClick)
        }

        val iconStatusView = MessageAppStatusViewV2(this)
        iconStatusView.setupView(tips, imageId)
        HMUIDialogHelperV2.ContentViewBuilder(this)
                .setMessage(title)
                .setContentView(iconStatusView)
                .addButton(button)
                .setCancelable(true)
                .create()
                .show()
    }

    /**
     * The result is sent on every exit path, through the back key and through the top bar.
     */
    private fun returnResultAndFinish() {
        val intent = Intent()
        val gson = Gson()
        // Only models with isStatusClose are kept; if settingsList is still null, Gson serializes
        // null to the string "null".
        intent.putExtra("UserCapsuleMessageSettingsList", gson.toJson(settingsList?.filter {
            it.isStatusClose
        }))
        setResult(Activity.RESULT_OK, intent)
        MessageSettingTrackHelper.trackBackClick()
        finish()
    }

    private fun onEmptyClick(view: View) {
    }

    fun onEmpty() {
    }

    /**
     * The old rows are removed before the empty check, so a null or empty list leaves the layout
     * blank but keeps the previous settingsList for the result.
     */
    override fun showModels(modes: List<CapsuleMessageSettingsModel>?) {
        notificationsLayout?.removeAllViews()
        if (modes == null || modes.isEmpty()) {
            return
        }
        settingsList = modes
        addSettingItems(modes)
    }

    private fun addSettingItems(modes: List<CapsuleMessageSettingsModel>?) {
        modes?.forEachIndexed { index, type ->
            val item = MessageSettingItemViewV2(this@MessageNotificationSettingActivityV2)
            item.setupData(type,
                "TOAST")
            // The divider is hidden only on the final row; with 3 models, rows 0 and 1 keep their
            // lines and row 2 hides its line.
            if (index == modes.size - 1) {
                item.setLineGone()
            }
            // Each added row also logs its own exposure event with its capsule key and status.
            MessageSettingTrackHelper.trackSwitchExpose(type.capsuleKey,type.capsuleTypeStatus)
            notificationsLayout?.addView(item)
        }
    }
}
