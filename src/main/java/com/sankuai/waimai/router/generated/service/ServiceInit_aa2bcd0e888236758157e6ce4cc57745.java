/*
 * Registers SyncChannelCmdModule under three interfaces, each keyed by its fully qualified class
 * name.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.routerprotocol.service.IModule;
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService;
import com.cytavel.vehicle.SyncChannelCmdModule;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_aa2bcd0e888236758157e6ce4cc57745 {
    public static void init() {
        // Every entry here sets the singleton flag. This class's init is the first one that
        // ServiceLoaderInit.init calls.
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.vehicle.SyncChannelCmdModule", SyncChannelCmdModule.class, true);
        ServiceLoader.put(IHomePageLoadService.class, "com.cytavel.vehicle.SyncChannelCmdModule", SyncChannelCmdModule.class, true);
        ServiceLoader.put(IModule.class, "com.cytavel.vehicle.SyncChannelCmdModule", SyncChannelCmdModule.class, true);
    }
}
