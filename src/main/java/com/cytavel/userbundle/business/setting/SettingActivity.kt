package com.cytavel.userbundle.business.setting

import android.view.View
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.setting.messagesetting.MessageNotificationSettingActivityV2
import com.cytavel.userbundle.business.setting.setpassword.SelectSetPassWordTypeActivity

/** The user's settings (opened from the me page): the security password and the message settings. */
class SettingActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_setting

    override fun init() {
        super.init()
        findViewById<View>(R.id.user_setting_password).setOnClickListener { SelectSetPassWordTypeActivity.start(this) }
        findViewById<View>(R.id.user_setting_message).setOnClickListener { MessageNotificationSettingActivityV2.start(this) }
    }
}
