package com.cytavel.bundlelibrary.phWeb.hybrid.event

/** An H5 page's sendEventToNative message, posted on EventBus for native subscribers. */
class CommonPostEvent(val model: String?)
