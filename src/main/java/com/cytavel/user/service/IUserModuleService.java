/*
 * Declares one getter for each of the user module's twelve services, so other bundles reach
 * accounts, Alipay auth, coupons, customer service, messages, orders, agreements, rating, views
 * and wallet through one object. UserServiceManager may hand back null, so callers check it before
 * calling any getter here.
 */
package com.cytavel.user.service;

import com.cytavel.user.service.services.account.IUserAccountService;
import com.cytavel.user.service.services.alipayauth.IAliPayAuthService;
import com.cytavel.user.service.services.coupon.ICouponService;
import com.cytavel.user.service.services.customservice.IUserCustomService;
import com.cytavel.user.service.services.execute.IUserExecuteService;
import com.cytavel.user.service.services.message.IUserMessageService;
import com.cytavel.user.service.services.order.IUserOrderService;
import com.cytavel.user.service.services.orderlist.IOrderListService;
import com.cytavel.user.service.services.scorepop.IUserScoreService;
import com.cytavel.user.service.services.userprotocol.IUserProtocolService;
import com.cytavel.user.service.services.views.IUserViewService;
import com.cytavel.user.service.services.wallet.IWalletPageService;

/** The user module's services, for the other bundles. Reached through UserServiceManager. */
public interface IUserModuleService {

    IUserAccountService getAccountService();

    IAliPayAuthService getAliPayAuthService();

    ICouponService getCouponService();

    IUserCustomService getCustomService();

    IUserMessageService getMessageService();

    /**
     * Where bundles add their order-history pages; separate from getOrderService, which deals with
     * an order in progress.
     */
    IOrderListService getOrderListService();

    IUserOrderService getOrderService();

    IUserProtocolService getUserProtocolService();

    IUserScoreService getUserScoreService();

    /**
     * Returns the execute service under this name.
     */
    IUserExecuteService getUserService();

    IUserViewService getViewService();

    /**
     * Bundles add their wallet cards through the returned service.
     */
    IWalletPageService getWalletPageService();
}
