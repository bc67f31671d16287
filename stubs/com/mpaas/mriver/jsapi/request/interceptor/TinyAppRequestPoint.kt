// Stand-in for mPaaS Mriver's request extension point (com.mpaas.mriver.jsapi.request.interceptor), no public
// registry serves it: a mini program's network request passes it before it is sent.
package com.mpaas.mriver.jsapi.request.interceptor

import com.alibaba.ariver.kernel.api.extension.Extension

interface TinyAppRequestPoint : Extension {
    fun interceptRequest(url: String?, headers: MutableMap<String, String>): Boolean
}
