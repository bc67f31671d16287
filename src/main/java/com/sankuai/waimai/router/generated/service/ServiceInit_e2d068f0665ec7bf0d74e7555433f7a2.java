/*
 * Registers MapBusinessServiceImpl as the IMapBusinessService found under the string key
 * PoiMapServiceImplKey, not under its class name.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.map_business_poi.main.service.MapBusinessServiceImpl;
import com.cytavel.mapservice.IMapBusinessService;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_e2d068f0665ec7bf0d74e7555433f7a2 {
    public static void init() {
        ServiceLoader.put(IMapBusinessService.class, "PoiMapServiceImplKey", MapBusinessServiceImpl.class, false);
    }
}
