/*
 * Registers one generated URI annotation initializer as an IUriAnnotationInit, keyed by its fully
 * qualified class name.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.generated.UriAnnotationInit_a72618a5c93b7e41da014a8449807ade;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_f666131367e1f857fe3814248f9107ed {
    public static void init() {
        // Keying by the full generated class name keeps this entry apart from the other
        // IUriAnnotationInit registrations.
        ServiceLoader.put(IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_a72618a5c93b7e41da014a8449807ade", UriAnnotationInit_a72618a5c93b7e41da014a8449807ade.class, false);
    }
}
