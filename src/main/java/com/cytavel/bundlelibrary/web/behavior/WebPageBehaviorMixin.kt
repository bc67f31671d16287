package com.cytavel.bundlelibrary.web.behavior

import com.cytavel.bundlelibrary.phWeb.behavior.IWebViewInitializer
import com.cytavel.bundlelibrary.phWeb.behavior.IWebViewTopBarBehavior
import com.cytavel.bundlelibrary.phWeb.behavior.WebPageStatusBehavior

/** A whole web page: its WebView, its title bar and its load states. */
interface WebPageBehaviorMixin : IWebViewInitializer, IWebViewTopBarBehavior, WebPageStatusBehavior
