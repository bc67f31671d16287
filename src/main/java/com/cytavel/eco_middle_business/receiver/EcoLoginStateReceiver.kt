/*
 * Lets coroutine callers wait for the result of a login flow that is driven by local broadcasts.
 * requestLogin opens the login screen when no token is stored and parks the caller in a shared
 * waiters list. onLoginSuccess or dispatchLoginState then resumes every active waiter with one
 * state code and empties the list. Broadcasts arrive only between register and unregister. An
 * outside listener set through setListener is called after the waiters are notified.
 */
package com.cytavel.eco_middle_business.receiver

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.userbundle.business.login.LoginActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class EcoLoginStateReceiver : LoginOrOutReceiver(), LoginOrOutReceiver.OnLoginOrOutListener {

    companion object {
        const val STATE_LOGGED_OUT = 1
        const val STATE_LOGGED_IN = 2
        const val STATE_LOGIN_SUCCEEDED = 3
    }

    /**
     * Filled by requestLogin; emptied by notifyWaiters, and a single entry is removed when its
     * caller is cancelled.
     */
    private val waiters = mutableListOf<CancellableContinuation<Int>>()

    /**
     * Kept apart from the base class listener, which stays pointed at this instance.
     */
    private var listener: LoginOrOutReceiver.OnLoginOrOutListener? = null

    private var registered = false

    init {
        // the base receiver forwards login/logout broadcasts to this instance
        super.setListener(this)
    }

    /**
     * A stored token that is neither null nor empty counts as logged in.
     */
    private fun isLoggedIn(): Boolean =
        !TextUtils.isEmpty(DBAccessor.getInstance().getUserDBAccessor().getToken())

    // suspends until a login state is dispatched to the waiters
    suspend fun requestLogin(context: Context): Int =
        if (!isLoggedIn()) {
            LoginActivity.start(context)
            suspendCancellableCoroutine { cont ->
                cont.invokeOnCancellation { waiters.remove(cont) }
                waiters.add(cont)
            }
        } else {
            STATE_LOGGED_IN
        }

    /**
     * Releases waiters without a login success: a stored token yields STATE_LOGGED_IN (2), and no
     * token yields STATE_LOGGED_OUT (1).
     */
    fun dispatchLoginState() {
        val state = if (isLoggedIn()) STATE_LOGGED_IN else STATE_LOGGED_OUT
        notifyWaiters(state)
    }

    fun register(context: Context) {
        // The flag makes repeated register or unregister calls do nothing.
        if (!registered) {
            registered = true
            LocalBroadcastManager.getInstance(context).registerReceiver(this, IntentFilter().apply {
                addAction("com.cytavel.login.action")
                addAction("com.cytavel.logout.action")
            })
        }
    }

    /**
     * Overridden so callers cannot replace the base listener set in init; the given listener is
     * called from onLoginSuccess and onLogoutSuccess instead.
     */
    override fun setListener(listener: LoginOrOutReceiver.OnLoginOrOutListener?) {
        this.listener = listener
    }

    override fun onLoginSuccess() {
        notifyWaiters(STATE_LOGIN_SUCCEEDED)
        listener?.onLoginSuccess()
    }

    /**
     * Logout does not resume waiters; they stay parked until a login success or
     * dispatchLoginState.
     */
    override fun onLogoutSuccess() {
        listener?.onLogoutSuccess()
    }

    fun unregister(context: Context) {
        if (registered) {
            registered = false
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    private fun notifyWaiters(state: Int) {
        waiters.forEach { cont ->
            if (cont.isActive) {
                cont.resume(state)
            }
        }
        // Clearing after the loop means a later dispatch never resumes the same continuation
        // twice.
        waiters.clear()
    }
}
