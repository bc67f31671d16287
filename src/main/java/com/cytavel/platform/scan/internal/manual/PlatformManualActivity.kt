/*
 * Variant of the manual open-lock screen that uses PlatformOpenLockManualPresenterImp and also
 * binds the bad-code link. Its start sends no scan id, so the base init falls back to the default
 * id. Input errors are shown as inline text instead of a toast.
 */
package com.cytavel.platform.scan.internal.manual

import android.app.Activity
import android.content.Intent
import com.cytavel.platform.scan.internal.manual.presenter.OpenLockManualPresenter
import com.cytavel.platform.scan.internal.manual.presenter.PlatformOpenLockManualPresenterImp
import com.cytavel.support.kotlin.extensions.visible
import kotlinx.android.synthetic.main.scan_activity_manual_open_lock_new.*

internal class PlatformManualActivity : KtOpenLockManualActivity() {

    companion object {

        private const val TAG = "OpenLockManualActivity"

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, isInstantResult: Boolean) {
            val intent = Intent(activity, PlatformManualActivity::class.java)
            intent.putExtra("isInstantResult", isInstantResult)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun createPresenter(): OpenLockManualPresenter =
        PlatformOpenLockManualPresenterImp(this, this)


    override fun init() {
        super.init()
        bindBadCodeView()
    }


    // super is not called, so the parent's toast is skipped. The message stays in info_open_lock
    // until updateInputMode's default branch hides it.
    override fun onCodeInputError() {
        info_open_lock.visible()
        info_open_lock.text = "编号输入错误，请重新输入"
        focusInput()
    }

    override fun onReset() {
    }

}
