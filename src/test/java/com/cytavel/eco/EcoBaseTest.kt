/*
 * Tests three eco base pieces: ApiResult's mapping of gateway responses, ModuleManager's lifecycle
 * replay and chain, and the loginState flow driven by local broadcasts. Owner supplies a single
 * LifecycleRegistry and ViewModelStore. Modules are bound to a lifecycle that the test moves by
 * hand.
 */
package com.cytavel.eco

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.eco.aac.EcoSubModule
import com.cytavel.eco.aac.ModuleManager
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.LoginState
import com.cytavel.eco.data.model.loginState
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EcoBaseTest {

    /**
     * One object serves as both owners, because EcoSubModule's constructor is passed the owner
     * twice.
     */
    private class Owner : LifecycleOwner, ViewModelStoreOwner {
        val registry = LifecycleRegistry(this)
        private val store = ViewModelStore()
        override fun getLifecycle(): Lifecycle = registry
        override fun getViewModelStore() = store
    }

    /**
     * Step records only its onCreate, so the log shows which modules the manager created and in
     * what order.
     */
    private class Step(owner: Owner, val name: String, val log: MutableList<String>) : EcoSubModule(owner, owner, null) {
        override fun onCreate(owner: LifecycleOwner) { log.add("create $name") }
    }

    @Test
    fun apiResultMapsGatewayAnswers() {
        // Code 0 maps to Success, keeping data and message. Code 500 maps to Error, keeping code
        // and message. Code 103 maps to TokenError, and a response built from an exception maps to
        // Error.
        val ok = ApiResult.result(HiResponse(0, "ok", "d"))
        assertTrue(ok is ApiResult.Success && ok.data == "d" && ok.msg == "ok")
        val failed = ApiResult.result(HiResponse(500, "bad", "x"))
        assertTrue(failed is ApiResult.Error && failed.code == 500 && failed.msg == "bad")
        assertTrue(ApiResult.result(HiResponse<String>(103, "", null)) is ApiResult.TokenError)
        assertTrue(ApiResult.result(HiResponse.failure<String>(RuntimeException())) is ApiResult.Error)
        // invalidParam gives an Exception result whose inner response has code 102.
        assertEquals(102, (ApiResult.invalidParam() as ApiResult.Exception<*>).result.code)
    }

    @Test
    fun moduleManagerReplaysLifecycleAndChainStopsWhenNotProceeded() {
        val owner = Owner()
        // The lifecycle is already STARTED before any module is added, so each addModule replays
        // onCreate at once, in the order added.
        owner.registry.currentState = Lifecycle.State.STARTED
        val log = mutableListOf<String>()
        val manager = ModuleManager(owner)
        listOf("a", "b", "c").forEach { manager.addModule(Step(owner, it, log)) }
        assertEquals(listOf("create a", "create b", "create c"), log)
        log.clear()
        // The chain visits steps in order and moves on only when a step calls proceed. "b" does
        // not call it, so "c" is never reached.
        manager.runChainAll<Step> { step, chain -> log.add(step.name); if (step.name != "b") chain.proceed() }
        assertEquals(listOf("a", "b"), log)
    }

    @Test
    fun loginStateFlowFollowsLoginBroadcasts() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        EcoAppContext.application = app
        // UNDISPATCHED starts collecting at once on this thread, up to its first suspension, and
        // the yields let the flow finish setting up its receiver before the broadcast.
        val next = async(start = CoroutineStart.UNDISPATCHED) { loginState.first() }
        repeat(5) { yield() }
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.cytavel.logout.action"))
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // awaiting.
        ShadowLooper.idleMainLooper()
        // withTimeout turns a missed broadcast into a failure after 2 seconds instead of a hang.
        assertEquals(LoginState.Logout, withTimeout(2000) { next.await() })
    }
}
