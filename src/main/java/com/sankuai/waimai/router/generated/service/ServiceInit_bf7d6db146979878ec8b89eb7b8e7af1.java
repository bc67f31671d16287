/*
 * Registers this bundle's FlutterModule as an IModule under the key PuhuiFlutterService, with the
 * singleton flag off.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.middle.ph_car_middle_bundle.flutter.FlutterModule;
import com.cytavel.routerprotocol.service.IModule;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_bf7d6db146979878ec8b89eb7b8e7af1 {
    public static void init() {
        ServiceLoader.put(IModule.class, "PuhuiFlutterService", FlutterModule.class, false);
    }
}
