/*
 * Contract for work done after the home page loads, declared able to throw InterruptedException.
 */
package com.cytavel.routerprotocol.service.homepage

import android.content.Context

interface IHomePageLoadService {
    /**
     * home页加载之后逻辑
     */
    @Throws(InterruptedException::class)
    fun afterHomePageLoad(context: Context)
}
