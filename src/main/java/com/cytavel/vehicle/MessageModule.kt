package com.cytavel.vehicle

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService

/**
 * The page-message module: once the home page has loaded (the config center the sync channel reads
 * is set up by then) it sets up DialogManager, which registers the "hitch"/"pageMessage" sync
 * command, so page messages are kept from the first sync on, before any page's TaskManagerFragment
 * asks for them. The sync itself is SyncChannelCmdModule's.
 */
class MessageModule : IActionUpdateConfiguration, IModule, IHomePageLoadService {

    override fun initialize(app: Application, bundle: Bundle?) {
    }

    override fun afterHomePageLoad(context: Context) {
        DialogManager.getInstance()
    }

    override fun asyncUpdateConfiguration(context: Context?) {
    }
}
