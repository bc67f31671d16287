package com.cytavel.hotfix.reporter

import android.app.Application

/**
 * Reports the results of hot-fix patch loading. No patch engine runs in this build, so there is nothing to report.
 */
class HelloTinkerReporters(val application: Application)
