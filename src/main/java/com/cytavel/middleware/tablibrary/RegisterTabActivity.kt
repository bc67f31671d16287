package com.cytavel.middleware.tablibrary

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.config.MainBottomTabConfig

/** A page of registered bottom tabs (see RegisterManager); [tabIndex] is the tab shown. */
abstract class RegisterTabActivity : BaseActivity() {
    var tabIndex: Int = MainBottomTabConfig.HOME_TAB_INDEX
}
