/*
 * Adds one IUriAnnotationInit implementation to ServiceLoader, keyed by its full class name, so
 * the sign-flow route table class can be found through that interface.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.generated.UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_d9c7b3e20f36109a6924aa70937a9ea {

    public static void init() {

        // As in the other single-entry init classes, a class literal and false are passed, and no
        // instance is created here.
        ServiceLoader.put(IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7", UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7.class, false);
        
    }
    
}
