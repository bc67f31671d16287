// Stand-in for Ariver's debug console point (com.alibaba.ariver.console), part of the mPaaS mini program
// engine no public registry serves.
package com.alibaba.ariver.console

import com.alibaba.ariver.kernel.api.extension.Extension

interface DebugConsolePoint : Extension {
    fun showConsoleButton(show: Boolean)
}
