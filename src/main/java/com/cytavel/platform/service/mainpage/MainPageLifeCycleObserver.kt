package com.cytavel.platform.service.mainpage

import androidx.lifecycle.LifecycleObserver

/** A service that follows the main page's lifecycle; the main page adds every registered one as an observer. */
interface MainPageLifeCycleObserver : LifecycleObserver
