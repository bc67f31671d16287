/*
 * Picks which falling red-packet operation dialog to build for a context by asking the A/B test
 * service for this user's assigned version, then returns NewRedPackageOperation for one specific
 * version ID and FallRedPacketOperation otherwise.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.FallRedPacketOperation
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.NewRedPackageOperation
import com.cytavel.publicbundle.logger.Logger

object ABTest {

    fun createRedPacketDialog(context: Context): OperationDialog {
        val abTestResult: AbTestResult = CytaVelAbTest.getInstance().getAbTestResult(context, "202203291928530637", "202203291924398634")
        // The match is an exact string compare, so any other versionID, including null, falls
        // through to the older FallRedPacketOperation.
        val dialog = if (abTestResult.versionID == "202203291924399136") { //天降红包新版本
            Logger.log("fhpfhp", "新版本天降红包 ！" +abTestResult.versionID)
            NewRedPackageOperation(context)
        } else { //老天降红包
            Logger.log("fhpfhp", "老版本天降红包 ！"+abTestResult.versionID)
            FallRedPacketOperation(context)
        }
        return dialog
    }

}
