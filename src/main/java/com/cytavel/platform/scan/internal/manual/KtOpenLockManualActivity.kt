/*
 * Screen where the user types a code by hand to open a lock. An input filter removes spaces, and a
 * text watcher reports each edit and the finished text to the presenter. The presenter answers
 * through updateInputMode, onCodeInputError and showError, which switch the warning text, the open
 * button and the keyboard. The open button closes the keyboard and then asks the presenter to open
 * the lock with the current scan id. start passes the scan id and the instant-result flag as
 * extras, and init reads them back.
 */
package com.cytavel.platform.scan.internal.manual

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.manual.presenter.OpenLockManualPresenter
import com.cytavel.platform.scan.internal.manual.presenter.OpenLockManualPresenterImpl
import com.cytavel.platform.scan.internal.manual.widget.SoftUtils
import com.cytavel.platform.scan.internal.manual.widget.TextChangeWatcher
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.ui.widget.HMUIToast
import kotlinx.android.synthetic.main.scan_activity_manual_open_lock_new.*

internal open class KtOpenLockManualActivity : BaseManualActivity() {

    override fun createPresenter(): OpenLockManualPresenter =
        OpenLockManualPresenterImpl(this, this)

    companion object {

        private const val TAG = "KtOpenLockManualActivity"

        private const val ACTIVITY_URL =
            "https://m.ride-app.example/mf/spa/u_zntezs/latest/MA2206083187940094118985728.html?activityCode=MA2206083187940094118985728"

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, scanId: String, isInstantResult: Boolean) {
            val intent = Intent(activity, KtOpenLockManualActivity::class.java)
            intent.putExtra("isInstantResult", isInstantResult)
            intent.putExtra("scan_id_k", scanId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getContentView(): Int {
        return R.layout.scan_activity_manual_open_lock_new
    }

    fun focusInput() {
        inputEdit.setFocusable(true)
        inputEdit.setFocusableInTouchMode(true)
        inputEdit.requestFocus()
        SoftUtils.openKeyboard(inputEdit);
    }

    override fun init() {
        super.init()
        // By now super.init has created the presenter and given it the scan id. The flag is false
        // when the extra is absent.
        val instantResult = intent.getBooleanExtra("isInstantResult", false)
        presenter.setInstantResult(instantResult)
        inputType = 0
        setStyledHint(inputEdit, getString(R.string.scan_input_hint), 18)
        inputEdit.setFilters(arrayOf<InputFilter>(object : InputFilter {
            // Strips spaces from typed or pasted input
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Returning null keeps the source unchanged. For example, pasting "AB 12 3" is
                // replaced by "AB123", while typing "AB123" returns null.
                val text = source?.subSequence(start, end)?.toString() ?: return null
                val stripped = text.replace(" ", "")
                return if (stripped == text) null else stripped
            }
        }))
        // Each edit hides the open button, so it stays hidden until the presenter calls
        // updateInputMode with mode 2. The finished text is sent to checkCode.
        inputEdit.addTextChangedListener(object : TextChangeWatcher(10) {
            override fun onTextChange() {
                openLockTv.gone()
                presenter.onInputChanged()
            }

            override fun onTextFinish(editable: Editable) {
                SoftUtils.closeKeyboard(inputEdit)
                presenter.checkCode(editable.toString())
            }
        })
        openLockTv.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View?) {
                SoftUtils.closeKeyboard(inputEdit)
                // openLock runs 100 ms after the keyboard-close request and is skipped if the
                // activity is finishing by then.
                view?.postDelayed({
                    if (!isFinishing && presenter != null) {
                        try {
                            presenter.openLock(getScanId())
                        } catch (ignore: Exception) {
                        }
                    }
                }, 100)
            }
        })
        closeIv.setOnClickListener { finish() }
        inputLayout.setOnClickListener { focusInput() }
    }

    override fun showError(error: String?) {
        super.showError(error)
        // Reopens the keyboard after the error so the user can retype straight away.
        SoftUtils.openKeyboard(inputEdit)
    }

    private var inputType: Int = 0

    // Every mode first hides the error view. Mode 2 closes the keyboard and shows the warning and
    // the open button; 21 only shows a toast; 1 leaves the other views as they are; any other
    // value hides the warning and the button.
    override fun updateInputMode(mode: Int) {
        inputType = mode
        miss_bike_error_info_tv.gone()
        when (mode) {
            1 -> {
            }
            2 -> {
                SoftUtils.closeKeyboard(inputEdit)
                info_open_lock.text = "若开错车导致车辆丢失，您将承担损失"
                info_open_lock.visible()
                openLockTv.visible()
            }
            21 -> {
                HMUIToast.toast(this, "该车不支持输入编码开锁")
            }
            else -> {
                info_open_lock.gone()
                openLockTv.gone()
            }
        }
    }

    // This class's init does not call this; PlatformManualActivity does. Tapping badCodeTv opens
    // the fixed web page, and any exception thrown while binding is only printed.
    fun bindBadCodeView() {
        try {
            @Suppress("SENSELESS_COMPARISON")
            badCodeTv?.setOnClickListener(View.OnClickListener {
                WebStarter.create(getContext()).url(ACTIVITY_URL).start()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun refreshInputState() {

    }

    override fun onReset() {

    }

    // Shows a toast, then refocuses the field and reopens the keyboard for a new try.
    override fun onCodeInputError() {
        super.onCodeInputError()
        HMUIToast.toast(this, "编号输入错误，请重新输入")
        focusInput()
    }

}
