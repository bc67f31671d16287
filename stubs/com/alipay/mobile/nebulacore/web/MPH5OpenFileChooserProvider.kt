// Stand-in for mPaaS Nebula's file-chooser hook (com.alipay.mobile.nebulacore.web), no public registry serves
// it: asked when a page's <input type=file> opens a chooser.
package com.alipay.mobile.nebulacore.web

import android.net.Uri
import android.webkit.ValueCallback

interface MPH5OpenFileChooserProvider {
    fun openFileChooser(callback: ValueCallback<Array<Uri>>?, acceptType: String?): Boolean
}
