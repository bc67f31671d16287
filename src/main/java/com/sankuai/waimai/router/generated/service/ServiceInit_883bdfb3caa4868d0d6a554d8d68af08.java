/*
 * Fills ServiceLoader with implementation classes for user and platform interfaces when init is
 * called. Each put call names an interface, a key string, the implementation class and a boolean.
 * Most keys are the implementation's full class name, but four entries use other strings, and a
 * lookup by key must use that exact string. Only the LocalCityInfoServiceImpl,
 * AccountRemoteServiceImpl and HelloAccountServiceImpl entries pass true as the last argument;
 * every other entry passes false.
 */
package com.sankuai.waimai.router.generated.service;

import com.cytavel.adapter.compose.BaseView;
import com.cytavel.platform.pages.MainSubPageRouterServiceImpl;
import com.cytavel.platform.service.account.IAccountService;
import com.cytavel.platform.service.common.wxservice.IWXService;
import com.cytavel.platform.service.mainpage.IMainSubPageRouterService;
import com.cytavel.platform.services.HelloAccountServiceImpl;
import com.cytavel.platform.services.wx.WxServiceImpl;
import com.cytavel.routerprotocol.service.IModule;
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService;
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler;
import com.cytavel.user.service.IUserLoadAdvertService;
import com.cytavel.user.service.IUserModuleService;
import com.cytavel.user.service.services.account.IUserAccountService;
import com.cytavel.user.service.services.account.check.IUserAccountCheckService;
import com.cytavel.user.service.services.cache.IUserInfoCacheService;
import com.cytavel.user.service.services.clip.IPinCodeService;
import com.cytavel.user.service.services.deposit.IUserDepositService;
import com.cytavel.user.service.services.exceptiontips.IExceptionTipsService;
import com.cytavel.user.service.services.localcity.ILocalCityInfoService;
import com.cytavel.user.service.services.message.IUserMessageService;
import com.cytavel.user.service.services.pay.IPayService;
import com.cytavel.user.service.services.walletb.IBWalletPageService;
import com.cytavel.userbundle.UserModule;
import com.cytavel.userbundle.business.clip.PinCodeDialogHandler;
import com.cytavel.userbundle.business.coupon.homepage.HomePageCouponStoreAdapterImp;
import com.cytavel.userbundle.remote.LoadAdvertServiceImpl;
import com.cytavel.userbundle.remote.UserHomeRegisterTabServiceImpl;
import com.cytavel.userbundle.remote.UserModuleServiceImpl;
import com.cytavel.userbundle.remote.clip.PinCodeServiceImpl;
import com.cytavel.userbundle.remote.service.account.AccountRemoteServiceImpl;
import com.cytavel.userbundle.remote.service.account.check.UserAccountCheckServiceImpl;
import com.cytavel.userbundle.remote.service.bankdeposiit.BankDepositServiceImpl;
import com.cytavel.userbundle.remote.service.exceptiontips.ExceptionTipsServiceImpl;
import com.cytavel.userbundle.remote.service.localcity.LocalCityInfoServiceImpl;
import com.cytavel.userbundle.remote.service.message.MessageServiceImpl;
import com.cytavel.userbundle.remote.service.pay.UserPayServiceImpl;
import com.cytavel.userbundle.remote.service.user.UserInfoCacheServiceImpl;
import com.cytavel.userbundle.remote.service.walletpage.BWalletPageServiceImpl;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_883bdfb3caa4868d0d6a554d8d68af08 {

    /**
     * Registers class literals rather than instances, so this method itself constructs none of the
     * implementations.
     */
    public static void init() {

        // Nineteen put calls follow in source order, one per interface, and no interface appears
        // twice.
        ServiceLoader.put(IUserMessageService.class, "com.cytavel.userbundle.remote.service.message.MessageServiceImpl", MessageServiceImpl.class, false);
        
        ServiceLoader.put(IUserDepositService.class, "com.cytavel.userbundle.remote.service.bankdeposiit.BankDepositServiceImpl", BankDepositServiceImpl.class, false);
        
        ServiceLoader.put(IUserAccountCheckService.class, "com.cytavel.userbundle.remote.service.account.check.UserAccountCheckServiceImpl", UserAccountCheckServiceImpl.class, false);
        
        ServiceLoader.put(IWXService.class, "com.cytavel.platform.services.wx.WxServiceImpl", WxServiceImpl.class, false);
        
        ServiceLoader.put(IExceptionTipsService.class, "com.cytavel.userbundle.remote.service.exceptiontips.ExceptionTipsServiceImpl", ExceptionTipsServiceImpl.class, false);
        
        ServiceLoader.put(IPayService.class, "com.cytavel.userbundle.remote.service.pay.UserPayServiceImpl", UserPayServiceImpl.class, false);
        
        // The key is the literal USERModuleServiceImplKey, not the implementation's class name.
        // Changing it changes the string that any keyed lookup for IUserModuleService must ask
        // for.
        ServiceLoader.put(IUserModuleService.class, "USERModuleServiceImplKey", UserModuleServiceImpl.class, false);
        
        ServiceLoader.put(IUserInfoCacheService.class, "com.cytavel.userbundle.remote.service.user.UserInfoCacheServiceImpl", UserInfoCacheServiceImpl.class, false);
        
        ServiceLoader.put(IHomePageRegisterTabService.class, "com.cytavel.userbundle.remote.UserHomeRegisterTabServiceImpl", UserHomeRegisterTabServiceImpl.class, false);
        
        // BaseView is bound under the key homepage_promotion to HomePageCouponStoreAdapterImp;
        // renaming that key breaks nothing in this file but changes what a keyed lookup must
        // request.
        ServiceLoader.put(BaseView.class, "homepage_promotion", HomePageCouponStoreAdapterImp.class, false);
        
        ServiceLoader.put(IPinCodeService.class, "com.cytavel.userbundle.remote.clip.PinCodeServiceImpl", PinCodeServiceImpl.class, false);
        
        ServiceLoader.put(IBWalletPageService.class, "com.cytavel.userbundle.remote.service.walletpage.BWalletPageServiceImpl", BWalletPageServiceImpl.class, false);
        
        // LoadAdvertServiceImplKey is another key that is not a class name, so lookups must match
        // this literal.
        ServiceLoader.put(IUserLoadAdvertService.class, "LoadAdvertServiceImplKey", LoadAdvertServiceImpl.class, false);
        
        // This is the first of the three entries that pass true; the next call and the
        // IAccountService call below are the other two.
        ServiceLoader.put(ILocalCityInfoService.class, "com.cytavel.userbundle.remote.service.localcity.LocalCityInfoServiceImpl", LocalCityInfoServiceImpl.class, true);
        
        // IUserAccountService here and IAccountService further down are different interfaces, each
        // bound to its own implementation.
        ServiceLoader.put(IUserAccountService.class, "com.cytavel.userbundle.remote.service.account.AccountRemoteServiceImpl", AccountRemoteServiceImpl.class, true);
        
        // IHomeDialogHandler is keyed helloCommand and bound to PinCodeDialogHandler, separate
        // from the IPinCodeService entry above.
        ServiceLoader.put(IHomeDialogHandler.class, "helloCommand", PinCodeDialogHandler.class, false);
        
        // UserModule is registered under IModule, with its own class name as the key.
        ServiceLoader.put(IModule.class, "com.cytavel.userbundle.UserModule", UserModule.class, false);
        
        // This is the third and last entry that passes true as the final argument.
        ServiceLoader.put(IAccountService.class, "com.cytavel.platform.services.HelloAccountServiceImpl", HelloAccountServiceImpl.class, true);
        
        ServiceLoader.put(IMainSubPageRouterService.class, "com.cytavel.platform.pages.MainSubPageRouterServiceImpl", MainSubPageRouterServiceImpl.class, false);
        
    }
    
}
