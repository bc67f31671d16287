/*
 * A bare scan page. Once a code is read, it records the result as an analytics event and closes,
 * handing the text back to its caller under resultKey. initView builds on the parent's view setup.
 * It then blanks the top bar's right image, routes the bar's three right-side clicks to empty
 * handlers and sets the scanner's hint label.
 */
package com.cytavel.platform.scan.internal.autoscan

import android.os.Bundle
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.majia.R
import com.cytavel.scancode.ScanCodeView

/**
 * des  平台创建的一个纯净版的扫描页面
 */

class PlatformPureScanActivity : OpenLockActivity() {

    override fun getPageName(): String {
        return "platform_pure_scancode"
    }

    override fun onScanResult(codeType: Int, result: String) {
        reportScanResult(result)

        // The caller reads the scanned text from this bundle under the key "key_code_result".
        // finishWithResult comes from OpenLockActivity.
        val bundle = Bundle()
        bundle.putString(resultKey, result)
        finishWithResult(bundle)
    }



    companion object {
        const val resultKey: String = "key_code_result"
    }

    private fun reportScanResult(result: String) {
        // Each scan result is tracked with the handler name, so these events can be told apart
        // from those of other scan pages.
        val event = BasePointUbtEvent("scan.done", "platform")
            .putParam("handler", "PlatformPureScanActivity")
            .putParam("scanResult", result)
        HiUBT.getInstance().track(event)
    }

    override fun initView() {
        super.initView()
        // If a view is missing or a widget call throws, the exception is printed and swallowed,
        // and the page opens without the listeners or the label.
        try {
            findViewById<TopBar>(R.id.top_bar).setRightImageResId(0)
            findViewById<TopBar>(R.id.top_bar).setOnRightImgActionClickListener { onRightImgClick() }
            findViewById<TopBar>(R.id.top_bar).setOnRightActionClickListener { onRightActionClick() }
            findViewById<TopBar>(R.id.top_bar).setOnRightOtherImgClickListener { onRightOtherImgClick() }
            findViewById<ScanCodeView>(R.id.scan_code_view).setLabelText("将二维码放入框内，即可自动扫描")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showDefaultLabel() {
    }

    //扫描顶部栏右侧 -+
    private fun onRightImgClick() {
    }

    private fun onRightActionClick() {
    }

    private fun onRightOtherImgClick() {
    }
}
