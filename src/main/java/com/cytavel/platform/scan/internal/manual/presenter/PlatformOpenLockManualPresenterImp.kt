package com.cytavel.platform.scan.internal.manual.presenter

import android.content.Context

/** The platform's own manual entry (opened from the scan page for "platform" scans): same rules. */
class PlatformOpenLockManualPresenterImp(context: Context, view: OpenLockManualPresenter.View) :
    OpenLockManualPresenterImpl(context, view)
