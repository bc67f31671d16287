/*
 * Registers one generated URI annotation initializer as an IUriAnnotationInit, keyed by its fully
 * qualified class name.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.generated.UriAnnotationInit_29289890562920e1142c03ee1baaa006;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_6bb9e2738a17b2fc8d4e12a2b788768f {
    public static void init() {
        // Using the class name as the key gives each initializer a distinct key under the shared
        // interface.
        ServiceLoader.put(IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_29289890562920e1142c03ee1baaa006", UriAnnotationInit_29289890562920e1142c03ee1baaa006.class, false);
    }
}
