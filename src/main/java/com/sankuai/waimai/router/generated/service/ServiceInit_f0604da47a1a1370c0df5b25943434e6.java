/*
 * Registers HLMapInitManager as an action update configuration and the navigator's NaviUriTable as
 * a URI annotation initializer.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.map.splash.HLMapInitManager;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_f0604da47a1a1370c0df5b25943434e6 {
    public static void init() {
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.map.splash.HLMapInitManager", HLMapInitManager.class, false);
        // The route table goes in as an ordinary service entry keyed by its class name.
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.cytavel.map.navigator.NaviUriTable", com.cytavel.map.navigator.NaviUriTable.class, false);
    }
}
