/*
 * Registers MessageModule under three interfaces, all keyed by its class name, so it can be found
 * as an action update configuration, a homepage load service or a module.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.routerprotocol.service.IModule;
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService;
import com.cytavel.vehicle.MessageModule;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_5b79175280f1df8feae4a8ab27d6ff13 {
    public static void init() {
        // All three entries pass true as the singleton flag.
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.vehicle.MessageModule", MessageModule.class, true);
        ServiceLoader.put(IHomePageLoadService.class, "com.cytavel.vehicle.MessageModule", MessageModule.class, true);
        ServiceLoader.put(IModule.class, "com.cytavel.vehicle.MessageModule", MessageModule.class, true);
    }
}
