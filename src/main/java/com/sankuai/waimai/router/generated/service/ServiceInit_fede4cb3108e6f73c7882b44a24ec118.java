/*
 * Registers EcoMiddleModule under four interfaces and SecurityCenterModule under two, plus the
 * SecurityCenterUriTable route table. All entries are keyed by fully qualified class names, with
 * the singleton flag off.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.eco_middle_business.EcoMiddleModule;
import com.cytavel.routerprotocol.ILazyModule;
import com.cytavel.routerprotocol.service.IModule;
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_fede4cb3108e6f73c7882b44a24ec118 {
    public static void init() {
        // Each module has both an ILazyModule entry and an IModule entry, so it turns up in
        // lookups through either interface.
        ServiceLoader.put(ILazyModule.class, "com.cytavel.eco_middle_business.EcoMiddleModule", EcoMiddleModule.class, false);
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.eco_middle_business.EcoMiddleModule", EcoMiddleModule.class, false);
        ServiceLoader.put(IHomePageLoadService.class, "com.cytavel.eco_middle_business.EcoMiddleModule", EcoMiddleModule.class, false);
        ServiceLoader.put(IModule.class, "com.cytavel.eco_middle_business.EcoMiddleModule", EcoMiddleModule.class, false);
        // The middle bundle's own init class is absent: its SecurityCenterModule is joined here.
        ServiceLoader.put(ILazyModule.class, "com.cytavel.middle.securitycenter.SecurityCenterModule", com.cytavel.middle.securitycenter.SecurityCenterModule.class, false);
        // Same key as the ILazyModule entry above, but under IModule, so the two entries do not
        // share an interface.
        ServiceLoader.put(IModule.class, "com.cytavel.middle.securitycenter.SecurityCenterModule", com.cytavel.middle.securitycenter.SecurityCenterModule.class, false);
        // Registered under IUriAnnotationInit beside the other route tables, keyed by its own
        // class name.
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.cytavel.middle.securitycenter.SecurityCenterUriTable", com.cytavel.middle.securitycenter.SecurityCenterUriTable.class, false);
    }
}
