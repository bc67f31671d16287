/*
 * Maps a numeric pay type to a new channel module bound to the given activity: 1 gives
 * HBWXIPayCoreModule, 2 gives HBAliIPayCoreModule and 205 gives HbPayWxMiniProgram.
 */
package com.cytavel.allpay.agentpay;

import android.app.Activity;

import com.cytavel.allpay.agentpay.payali.HBAliIPayCoreModule;
import com.cytavel.allpay.agentpay.paywx.HBWXIPayCoreModule;
import com.cytavel.allpay.agentpay.paywxminiprogram.HbPayWxMiniProgram;

/**
 * 获取对应的支付渠道实体
 */
public class HBAllPayModuleFactory {

    public static BaseIPayCoreModule getPayCoreModule(int payType, Activity activity) {
        switch (payType) {
            case 1:
                return new HBWXIPayCoreModule(activity);
            case 2:
                return new HBAliIPayCoreModule(activity);
            case 205:
                return new HbPayWxMiniProgram(activity);
            default:
                break;
        }
        // Any other type returns null, so callers must check the result before calling doPay.
        return null;
    }
}
