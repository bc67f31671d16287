/*
 * Gives the class names of the safety centre's face-check and face-declare screens, and opens each
 * of them for a context with the items to check and a page url.
 */
package com.cytavel.routerprotocol.service.securitycenter

import android.content.Context

/** The safety centre's face-check screens, served under "ISecurityCenterServiceKey". */
interface ISecurityCenterService {

    fun getSCFaceAuthActivityName(): String?

    fun openSCFaceAuthActivity(context: Context?, authItems: Array<String>, url: String)

    fun getSCFaceDeclareActivity(): String?

    fun openSCFaceDeclareActivity(context: Context?, authItems: Array<String>, url: String)
}
