package com.cytavel.platform.scan.internal.autoscan.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.majia.R
import com.cytavel.platform.scan.kernal.intes.IAutoScanView

/** A camera scan screen as the result handlers see it: closes with a result, shows the "not our code" dialog. */
abstract class BaseScanActivity : BaseActivity(), IAutoScanView {
    private var errorDialog: EasyBikeDialog? = null

    override fun getContext(): Context = this

    override fun getActivity(): Activity = this

    /** A null bundle finishes without setting a result. */
    override fun finishWithResult(bundle: Bundle?) {
        bundle?.let { setResult(Activity.RESULT_OK, Intent().putExtras(it)) }
        finish()
    }

    /** Shown once at a time; closing it starts scanning again. */
    override fun showErrorDialog() {
        val dialog = errorDialog ?: EasyBikeDialog.Builder(this).setStyle(2).setWidthRatio(0.8f)
            .setContentView(LayoutInflater.from(this).inflate(R.layout.view_scan_code_error_tips, null))
            .setPositiveButtonRes(R.string.know) { d: DialogInterface, _: Int -> d.dismiss() }.build()
            .also { it.setOnDismissListener { onSessionEnd() }; errorDialog = it }
        if (!dialog.isShowing) dialog.show()
    }
}
