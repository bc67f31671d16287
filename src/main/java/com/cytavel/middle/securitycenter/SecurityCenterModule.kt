/*
 * Ties one SCRecordTcpReceiver to the module's lifetime. onLazyInitialize creates it if needed,
 * keeps the Application as context and registers it. onActivityFinish unregisters it with that
 * same context and clears both fields, so the next lazy initialize builds a new receiver.
 */
package com.cytavel.middle.securitycenter

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.cytavel.middle.securitycenter.receiver.SCRecordTcpReceiver
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.routerprotocol.ModuleAdapter

class SecurityCenterModule :ModuleAdapter() {
    override fun initialize(app: Application, bundle: Bundle?) {
    }

    override fun onLazyInitialize(app: Application, bundle: Bundle?) {
        super.onLazyInitialize(app, bundle)
        Log.i("SecurityCenterModule","SecurityCenterModule onLazyInitialize ...")
        context = app
        if (scRecordTcpReceiver==null){
            scRecordTcpReceiver = SCRecordTcpReceiver()
        }
        scRecordTcpReceiver!!.register(app)
    }

    override fun onActivityFinish() {
        super.onActivityFinish()
        Logger.log("SecurityCenterModule onActivityFinish ...")
        // Skipped when onLazyInitialize never ran, because context is still null then.
        context?.let{
            scRecordTcpReceiver?.unregister(it)
        }
        context = null
        scRecordTcpReceiver = null
    }

    private var scRecordTcpReceiver: SCRecordTcpReceiver? = null
    private var context: Context? = null
}
