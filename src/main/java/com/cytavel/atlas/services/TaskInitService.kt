package com.cytavel.atlas.services

import android.content.Context
import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService

/** When the home page has loaded, the queued after-home actions start; the gray flag says the queue is in use. */
class TaskInitService : IHomePageLoadService {

    override fun afterHomePageLoad(context: Context) {
        AfterHomeFinishTrigger().trigger()
    }

    companion object {
        @Volatile
        private var grayEnable = false

        @JvmStatic
        fun setGrayEnable(enable: Boolean) {
            grayEnable = enable
        }

        @JvmStatic
        fun isGrayEnable(): Boolean = grayEnable
    }
}
