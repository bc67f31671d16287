package com.cytavel.versionupdate.init.config

import com.cytavel.versionupdate.view.base.BaseDialogFragment
import com.cytavel.versionupdate.view.base.BaseDownloadProgressFragment

/** App-provided screens that replace the default update dialog and progress dialog. */
class CustomUIConfig {
    var updateDialogFragment: BaseDialogFragment? = null
    var downloadProgressFragment: BaseDownloadProgressFragment? = null
}
