/*
 * Shows the message centre as a single fragment inside a container built in code; the fragment
 * manager owns it from then on.
 */
package com.cytavel.userbundle.business.unreadmessage

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.UserPushMsgFragment

/** The message centre (routes /user/message and /message_center): the activity messages. */
class MessageIMActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in force before any view is inflated.
        setTheme(R.style.AppTheme_NoTitleActivity)
        super.onCreate(savedInstanceState)
        // The container needs an id so the fragment can be added to it and found again after the
        // activity is recreated.
        setContentView(FrameLayout(this).apply { id = R.id.message_center_container })
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.message_center_container, UserPushMsgFragment())
                .commitNow()
        }
    }
}
