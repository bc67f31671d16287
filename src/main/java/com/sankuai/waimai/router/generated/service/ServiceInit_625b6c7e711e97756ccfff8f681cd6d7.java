/*
 * Registers the e-commerce module card API and two ICard views keyed by card type strings.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.library.lego.protocol.ICard;
import com.cytavel.pegasus.ecommerce.ECModuleCardApiImpl;
import com.cytavel.pegasus.ecommerce.ECommerceHomeListCardV2;
import com.cytavel.pegasus.ecommerce.ECommerceHomeNewListView;
import com.cytavel.pegasus.ecommerce.IECModuleCardApi;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_625b6c7e711e97756ccfff8f681cd6d7 {
    public static void init() {
        ServiceLoader.put(IECModuleCardApi.class, "com.cytavel.pegasus.ecommerce.ECModuleCardApiImpl", ECModuleCardApiImpl.class, true);
        // The two ICard keys differ only by the _v2 suffix. goods_flow_android gives
        // ECommerceHomeNewListView and goods_flow_android_v2 gives ECommerceHomeListCardV2.
        ServiceLoader.put(ICard.class, "goods_flow_android", ECommerceHomeNewListView.class, false);
        ServiceLoader.put(ICard.class, "goods_flow_android_v2", ECommerceHomeListCardV2.class, false);
    }
}
