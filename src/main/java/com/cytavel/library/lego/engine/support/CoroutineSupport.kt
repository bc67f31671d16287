package com.cytavel.library.lego.engine.support

/**
 * Lego's name for the app's coroutine scope.
 */
typealias CoroutineSupport = com.cytavel.bundlelibrary.coroutine.CoroutineSupport
