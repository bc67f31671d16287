package com.cytavel.platform.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.startup.TaskDispatcher
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's account service (one per process, as the router registers it): signed in while a token
 * is stored; the sign-in screen is the user module's LoginActivity. Observers hear the app's local
 * login/logout broadcasts and cancelled sign-ins.
 */
class HelloAccountServiceImpl : IAccountService {

    private val observers = CopyOnWriteArrayList<IAccountService.Observer>()
    private var listening = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                LoginOrOutReceiver.ACTION_LOGIN -> observers.forEach { it.onLoginSuccess() }
                LoginOrOutReceiver.ACTION_LOGOUT -> observers.forEach { it.onLogout() }
            }
        }
    }

    override fun isLogin(): Boolean = !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())

    override fun startLogin(context: Context) {
        listen(context)
        val intent = Intent().setClassName(context, LOGIN_ACTIVITY)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun registerObserver(observer: IAccountService.Observer) {
        if (!observers.contains(observer)) observers.add(observer)
        listen(TaskDispatcher.getApplication())
    }

    override fun unregisterObserver(observer: IAccountService.Observer) {
        observers.remove(observer)
    }

    override fun notifyLoginCancel() {
        observers.forEach { it.onLoginCancel() }
    }

    /** Listens from the first context there is (the app's, else the one the sign-in opens from). */
    @Synchronized
    private fun listen(context: Context?) {
        if (listening || context == null) return
        val filter = IntentFilter().apply {
            addAction(LoginOrOutReceiver.ACTION_LOGIN)
            addAction(LoginOrOutReceiver.ACTION_LOGOUT)
        }
        LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(receiver, filter)
        listening = true
    }

    companion object {
        const val LOGIN_ACTIVITY = "com.cytavel.userbundle.business.login.LoginActivity"
    }
}
