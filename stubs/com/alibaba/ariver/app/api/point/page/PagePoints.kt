// Stand-in for Ariver's page lifecycle points (com.alibaba.ariver.app.api.point.page), part of the mPaaS mini
// program engine no public registry serves.
package com.alibaba.ariver.app.api.point.page

import com.alibaba.ariver.app.api.Page
import com.alibaba.ariver.kernel.api.extension.Extension

interface PageEnterPoint : Extension {
    fun onPageEnter(page: Page)
}

interface PageResumePoint : Extension {
    fun onPageResume(page: Page)
}
