/*
 * Binds one message setting to a row with a title, a description and a switch, and keeps the
 * switch and the setting's open or closed status in step. setupData stores the setting and the
 * push method, then refreshData fills the views and sets the switch from the setting. isFirstFlag
 * is raised around that programmatic switch change so the check listener updates the model without
 * sending a click event. Only later changes, made while the flag is down, reach clickTracks.
 */
package com.cytavel.userbundle.business.setting.messagesetting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.majia.R
import com.cytavel.userbundle.business.setting.messagesetting.helper.MessageSettingTrackHelper
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleMessageSettingsModel

class MessageSettingItemViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var titleTv:TextView? = null
    private var contentTv:TextView? = null
    /**
     * Bound setting. The switch listener writes the new status straight into this object, so the
     * caller's model changes as well.
     */
    private var item:CapsuleMessageSettingsModel? = null
    private var switchButton:SwitchButton? = null
    private var lineView:View? = null
    /**
     * Picks the tracking event in clickTracks. Only "TOAST" and "PUSH" are tracked.
     */
    private var messagePushMethod: String = ""
    /**
     * Starts true, so a check change that fires before the first refresh is also left untracked
     * and lowers the flag.
     */
    private var isFirstFlag = true

    init {
        setupView(context)
    }


    private fun setupView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.user_message_setting_item2, this, true)
        titleTv = findViewById(R.id.item2_title_tv)
        contentTv = findViewById(R.id.item2_content_tv)
        switchButton = findViewById(R.id.item2_switch)
        lineView = findViewById(R.id.item2_line)

        switchButton?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                item?.setStatusOpen()
            } else {
                item?.setStatusClose()
            }
            // a check change made while refreshing is not tracked
            if (!isFirstFlag) {
                clickTracks()
            } else {
                isFirstFlag = false
            }
        }
    }

    /**
     * May be called again on the same view. Each call replaces the setting and method, then
     * rebinds the views.
     */
    fun setupData(item: CapsuleMessageSettingsModel?, messagePushMethod: String) {
        this.item = item
        this.messagePushMethod = messagePushMethod
        refreshData()
    }

    fun setLineGone() {
        lineView?.visibility = View.GONE
    }

    private fun refreshData() {
        titleTv?.text = item?.capsuleKeyName
        contentTv?.text = item?.capsuleDesc
        isFirstFlag = true
        // A null item or a null status both leave the switch unchecked.
        switchButton?.isChecked = item?.isStatusOpen == true
        // Lowered again here in case setting isChecked caused no listener call, which would
        // otherwise leave the next real toggle untracked.
        isFirstFlag = false
    }

    /**
     * Runs after setStatusOpen or setStatusClose, so the item fields it sends are read once the
     * toggle has been applied. Any other method value sends nothing.
     */
    private fun clickTracks() {
        if (messagePushMethod == "TOAST") {
            MessageSettingTrackHelper.trackToastSwitchClick(item?.capsuleKey, item?.capsuleTypeStatus)
        } else if (messagePushMethod == "PUSH") {
            MessageSettingTrackHelper.trackPushSwitchClick(item?.capsuleKey, item?.capsuleTypeStatus)
        }
    }
}
