/*
 * Opens the security centre's face page for the router service. Both open methods start the same
 * SCFaceAuthActivity and differ only in the auth type extra, verify or declare. Both name getters
 * return that activity's class name.
 */
package com.cytavel.middle.securitycenter

import android.content.Context
import android.content.Intent
import com.cytavel.middle.securitycenter.activity.SCFaceAuthActivity
import com.cytavel.routerprotocol.service.securitycenter.ISecurityCenterService

/** The safety centre's face screens: one page, in verify or declare mode. */
class SecurityCenterServiceImpl : ISecurityCenterService {

    override fun getSCFaceAuthActivityName(): String? = SCFaceAuthActivity::class.java.name

    override fun openSCFaceAuthActivity(context: Context?, authItems: Array<String>, url: String) =
        open(context, SCFaceAuthActivity.verifyType, authItems, url)

    override fun getSCFaceDeclareActivity(): String? = SCFaceAuthActivity::class.java.name

    override fun openSCFaceDeclareActivity(context: Context?, authItems: Array<String>, url: String) =
        open(context, SCFaceAuthActivity.declareType, authItems, url)

    private fun open(context: Context?, authType: String, authItems: Array<String>, url: String) {
        // A null context starts nothing.
        context ?: return
        val intent = Intent(context, SCFaceAuthActivity::class.java)
            .putExtra(SCFaceAuthActivity.authTypeKey, authType)
            .putExtra(SCFaceAuthActivity.authItemsKey, authItems)
            .putExtra(SCFaceAuthActivity.detailsUrlKey, url)
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs a new task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
