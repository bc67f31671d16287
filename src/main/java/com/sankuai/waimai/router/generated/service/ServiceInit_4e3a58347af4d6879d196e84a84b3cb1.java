/*
 * Registers VoiceBroadcastModule as an IHomePageLoadService under its own class name, with the
 * singleton flag off.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService;
import com.cytavel.vehicle.vb.VoiceBroadcastModule;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_4e3a58347af4d6879d196e84a84b3cb1 {
    public static void init() {
        ServiceLoader.put(IHomePageLoadService.class, "com.cytavel.vehicle.vb.VoiceBroadcastModule", VoiceBroadcastModule.class, false);
    }
}
