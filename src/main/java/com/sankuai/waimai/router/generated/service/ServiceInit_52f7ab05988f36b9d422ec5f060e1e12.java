/*
 * Registers two implementations with the router's ServiceLoader, each under a short string key
 * rather than a class name.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.middle.poi_bundle.FlutterModule;
import com.cytavel.routerprotocol.service.IModule;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_52f7ab05988f36b9d422ec5f060e1e12 {
    public static void init() {
        // A lookup of IModule by the key PoiFlutterService gets this bundle's FlutterModule, while
        // the other FlutterModule sits under PuhuiFlutterService.
        ServiceLoader.put(IModule.class, "PoiFlutterService", FlutterModule.class, false);
        // The middle bundle's safety centre face screens, looked up by SecurityCenterManger.
        ServiceLoader.put(com.cytavel.routerprotocol.service.securitycenter.ISecurityCenterService.class, "ISecurityCenterServiceKey", com.cytavel.middle.securitycenter.SecurityCenterServiceImpl.class, false);
    }
}
