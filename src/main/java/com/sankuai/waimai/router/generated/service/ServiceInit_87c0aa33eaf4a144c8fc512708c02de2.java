/*
 * Adds one IUriAnnotationInit implementation to ServiceLoader, keyed by its full class name, so
 * the user-area route table class can be found through that interface.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.generated.UriAnnotationInit_e2325c73d37dbd59767ecdc0088f79c5;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_87c0aa33eaf4a144c8fc512708c02de2 {

    public static void init() {

        // The class literal is passed, not an instance, so nothing is constructed by this call.
        ServiceLoader.put(IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_e2325c73d37dbd59767ecdc0088f79c5", UriAnnotationInit_e2325c73d37dbd59767ecdc0088f79c5.class, false);
        
    }
    
}
