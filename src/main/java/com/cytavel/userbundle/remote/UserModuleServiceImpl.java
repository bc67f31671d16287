/*
 * Supplies the user module's service implementations. Eleven of the twelve getters build a new
 * implementation object on every call, so a caller that needs the same instance twice must keep
 * the reference itself. getOrderListService alone returns NewOrderListServiceManager.INSTANCE, so
 * every caller reaches one shared object. UserHomeRegisterTabServiceImpl adds its order history
 * pages through that shared object.
 */
package com.cytavel.userbundle.remote;

import com.cytavel.business.order.NewOrderListServiceManager;
import com.cytavel.user.service.IUserModuleService;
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
import com.cytavel.userbundle.remote.service.account.AccountRemoteServiceImpl;
import com.cytavel.userbundle.remote.service.alipayauth.AliPayAuthServiceImpl;
import com.cytavel.userbundle.remote.service.coupon.CouponServiceImpl;
import com.cytavel.userbundle.remote.service.customservice.CustomServiceImpl;
import com.cytavel.userbundle.remote.service.message.MessageServiceImpl;
import com.cytavel.userbundle.remote.service.order.OrderServiceImpl;
import com.cytavel.userbundle.remote.service.scorepop.ScoreServiceImpl;
import com.cytavel.userbundle.remote.service.user.UserServiceImpl;
import com.cytavel.userbundle.remote.service.userprotocol.UserProtocolServiceImpl;
import com.cytavel.userbundle.remote.service.views.ViewServiceImpl;
import com.cytavel.userbundle.remote.service.walletpage.WalletPageServiceImpl;

public class UserModuleServiceImpl implements IUserModuleService {
    @Override
    public IUserAccountService getAccountService() {
        // Nothing is cached: each call returns a separate AccountRemoteServiceImpl.
        return new AccountRemoteServiceImpl();
    }

    @Override
    public IAliPayAuthService getAliPayAuthService() {
        return new AliPayAuthServiceImpl();
    }

    @Override
    public ICouponService getCouponService() {
        return new CouponServiceImpl();
    }

    @Override
    public IUserCustomService getCustomService() {
        return new CustomServiceImpl();
    }

    @Override
    public IUserMessageService getMessageService() {
        return new MessageServiceImpl();
    }

    @Override
    public IOrderListService getOrderListService() {
        // This is the only getter that does not allocate. Repeated calls return the same INSTANCE,
        // so whatever one caller adds through it is held by the object every later call gets.
        return NewOrderListServiceManager.INSTANCE;
    }

    @Override
    public IUserOrderService getOrderService() {
        return new OrderServiceImpl();
    }

    @Override
    public IUserProtocolService getUserProtocolService() {
        return new UserProtocolServiceImpl();
    }

    @Override
    public IUserScoreService getUserScoreService() {
        return new ScoreServiceImpl();
    }

    @Override
    public IUserExecuteService getUserService() {
        return new UserServiceImpl();
    }

    @Override
    public IUserViewService getViewService() {
        return new ViewServiceImpl();
    }

    @Override
    public IWalletPageService getWalletPageService() {
        // Returns a new WalletPageServiceImpl on each call, like the other allocating getters.
        return new WalletPageServiceImpl();
    }
}
