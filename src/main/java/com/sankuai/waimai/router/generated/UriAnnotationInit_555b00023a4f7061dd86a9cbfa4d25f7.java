/*
 * Registers four URI paths with the handler passed to init. Each path maps to an activity given by
 * its full class name, with the boolean argument false and no interceptor.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7 implements IUriAnnotationInit {

    @Override
    public void init(UriAnnotationHandler handler) {

        handler.register("", "", "/settlebalance/sign/success", "com.cytavel.allpay.sign.activity.SettleBalanceSignResultActivity", false);
        
        handler.register("", "", "/platform_pay/sign", "com.cytavel.allpay.sign.activity.PlatformSignUrlActivity", false);
        
        // This success path and the cancel path on the next call both name
        // AlipayZhiMaSignReturnActivity, so changing that target means editing both registrations.
        handler.register("", "", "/zhima/apso/success", "com.cytavel.allpay.sign.activity.AlipayZhiMaSignReturnActivity", false);
        
        handler.register("", "", "/zhima/apso/cancel", "com.cytavel.allpay.sign.activity.AlipayZhiMaSignReturnActivity", false);
        
    }
    
}
