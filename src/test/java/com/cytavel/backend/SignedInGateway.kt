/*
 * An ExternalResource used as a JUnit rule. before() runs the action loader, opens the database,
 * stores the signed-in user, initialises FetchManager and points it at the server's URL. It then
 * sets the token in FetchProxy. after() stops the server and drops the token from both FetchProxy
 * and the database.
 */
package com.cytavel.backend

import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** A test's gateway stand-in with [loadActions] registered and user g1 (token t1) signed in; signed out after. */
class SignedInGateway(private val loadActions: () -> Unit) : ExternalResource() {
    /**
     * Started when the rule object is built, ahead of before(), so its url is ready for the
     * property; after() stops it.
     */
    val standIn = GatewayStandIn().start()

    override fun before() {
        // The caller's actions are loaded first, before the database and gateway client are set
        // up.
        loadActions()
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"g1\",\"token\":\"t1\",\"mobile\":\"13800000000\"}")
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The token is kept in two places, the stored login info and FetchProxy's auth info, and
        // after() clears both.
        FetchProxy.config.authInfo.token = "t1"
    }

    override fun after() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }
}
