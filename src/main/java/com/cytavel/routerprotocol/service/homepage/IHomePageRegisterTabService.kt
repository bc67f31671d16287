package com.cytavel.routerprotocol.service.homepage

import android.content.Context

/** A bundle's bottom tabs of the main page: it registers their callbacks when the tab host is made. */
interface IHomePageRegisterTabService {
    fun registerTabBasicInfo(context: Context)

    fun registerPageTab(activityContext: Context?)
}
