// Stand-in for mPaaS Mriver's title-bar factory proxy (com.mpaas.mriver.base.view.title), no public registry
// serves it: the stand-in container asks it for the title view of a mini-program page.
package com.mpaas.mriver.base.view.title

import android.content.Context
import android.view.View

fun interface TitleViewFactoryProxy {
    fun createTitleView(context: Context, app: Any?): View
}
