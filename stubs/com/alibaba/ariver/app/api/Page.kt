// Stand-in for Ariver's app and page model (com.alibaba.ariver.app.api), part of the mPaaS mini program engine
// no public registry serves: a page knows its start params, its screen and the render that loads into it.
package com.alibaba.ariver.app.api

import android.app.Activity
import android.os.Bundle
import com.alibaba.ariver.engine.api.bridge.model.LoadParams

class App(val appId: String?, val startParams: Bundle)

class PageContext(val activity: Activity?)

interface Render {
    fun load(params: LoadParams)
}

class Page(val app: App?, val startParams: Bundle, private val pageContext: PageContext?, val render: Render) {
    fun getPageContext(): PageContext? = pageContext
}
