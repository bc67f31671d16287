/*
 * Starts a one-time sync of records and channel commands along one of two paths, chosen by a
 * stored startup flag. With the flag false, afterHomePageLoad runs the sync; with it true,
 * asyncUpdateConfiguration does. Both check and set mIsSyncedData under a lock on this module, so
 * the sync runs at most once per instance. afterHomePageLoad also passes on the context, registers
 * two receivers and reports the "sync_disable" tweak every time it is called.
 */
package com.cytavel.vehicle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import com.cytavel.vehicle.ubt.UBTUtils

class SyncChannelCmdModule : IActionUpdateConfiguration, IModule, IHomePageLoadService {

    /**
     * This field is set to true only inside the synchronized blocks and is never reset.
     */
    @Volatile
    private var mIsSyncedData = false

    override fun initialize(app: Application, bundle: Bundle?) {
    }

    override fun afterHomePageLoad(context: Context) {
        if (context != null) {
            // These setup steps and the report below sit outside the once-only guard, so they run
            // on every call.
            SyncChannelCmdManager.setAppContext(context)
            SyncChannelCmdManager.tcpMessageReceiver.register(context)
            SyncChannelCmdManager.loginOrOutStatusReceiver.register(context)
            val disableSync = SyncChannelCmdManager.greyTweaks.getTweak(
                "sync_disable",
                false
            )
            // The report sends 1 when the tweak reads true and 0 otherwise; the tweak does not
            // gate the sync below.
            val event = BasePointUbtEvent("sync_disable", "hitch")
            event.putParam("disable", if (disableSync.getValue()) 1 else 0)
            UBTUtils.report(event)
            synchronized(this@SyncChannelCmdModule) {
                // The sync runs only if the flag is false or missing, since false is the default.
                // For example, a first call with the flag false syncs, and any later call on
                // either path sees mIsSyncedData and skips.
                if (!mIsSyncedData && !SPHandle.getInstance(context).getBoolean(SP_KEY_APP_STARTUP_OPTIMIZE_680_ON, false)) {
                    mIsSyncedData = true
                    SyncRecordManager.syncRecord(context)
                    SyncChannelCmdManager.getSyncChannelCmd()
                }
            }
        }
    }

    override fun asyncUpdateConfiguration(context: Context?) {
        // For an Activity, the application context is used for the preferences and the sync, and
        // the activity itself only if application is null.
        val compatibleContext: Context? = if (context is Activity) {
            context.application ?: context
        } else {
            context
        }
        if (compatibleContext != null) {
            synchronized(this@SyncChannelCmdModule) {
                // This guard mirrors the one in afterHomePageLoad with the flag negated, so for a
                // given stored value only one path can start the sync.
                if (!mIsSyncedData && SPHandle.getInstance(compatibleContext).getBoolean(SP_KEY_APP_STARTUP_OPTIMIZE_680_ON, false)) {
                    mIsSyncedData = true
                    SyncRecordManager.syncRecord(compatibleContext)
                    SyncChannelCmdManager.getSyncChannelCmd()
                }
            }
        }
    }

    companion object {
        /**
         * Both guards read this key with a default of false, so a missing entry leaves the sync to
         * afterHomePageLoad.
         */
        const val SP_KEY_APP_STARTUP_OPTIMIZE_680_ON = "app_startup_optimize_680_on"
    }
}
