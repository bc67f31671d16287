/*
 * Initializes the A/B test library once NetTask has run, then subscribes to the local login and
 * logout broadcasts. The config is built in one apply block, using env from the constructor and
 * new location and user info objects. A failure anywhere in run is printed and swallowed, so
 * startup carries on.
 */
package com.cytavel.atlas.application.task

import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.config.HelloABTestConfig
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.startup.task.Task
import java.util.Collections

class AbTestTask(private val context: Context, private val isRelease: Boolean, private val env: String) : Task() {


    override fun dependsOn(): MutableList<Class<out Task>>? {
        // The dispatcher has to finish NetTask before this task runs.
        return Collections.singletonList(NetTask::class.java)
    }


    override fun run() {
        try {
            CytaVelAbTest.init(context, HelloABTestConfig().apply {
                setAppName("AlnoVel")
                setEnv(env)
                setLocationInfo(AbTestLocationInfo())
                setUserInfo(AbTestUserInfo())
            })
            // The receiver is registered only while the field is null, so a second run on the same
            // instance does not register a duplicate.
            if(loginOrOutReceiver == null){
                loginOrOutReceiver = LoginOrOutReceiver()
                loginOrOutReceiver?.setOnLoginOrOutListener(LoginOrOutListener())
                val intentFilter = IntentFilter()
                intentFilter.addAction("com.cytavel.login.action")
                intentFilter.addAction("com.cytavel.logout.action")
                LocalBroadcastManager.getInstance(context).registerReceiver(loginOrOutReceiver!!, intentFilter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Volatile private var loginOrOutReceiver: LoginOrOutReceiver? = null
}
