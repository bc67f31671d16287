/*
 * Maps the user-area URI paths to their targets on the UriAnnotationHandler given to init. A
 * target is either an activity named by a full class-name string, or an object built right here:
 * FeedBackHandler, UserInfoFlutterHandler, VipRoute or a page object. Registrations that end with
 * a new LoginInterceptor carry that interceptor for their path, and the rest carry none. Several
 * targets are registered under two paths, each with its own call, so changing a target or its
 * interceptor means editing every call that names it.
 */
package com.sankuai.waimai.router.generated;

import com.cytavel.platform.pages.MePage;
import com.cytavel.platform.pages.TravelPage;
import com.cytavel.platform.pages.WalletPage;
import com.cytavel.support.router.intercepter.LoginInterceptor;
import com.cytavel.userbundle.business.feedback.FeedBackHandler;
import com.cytavel.userbundle.business.flutter.UserInfoFlutterHandler;
import com.cytavel.userbundle.business.vip.refactory.VipRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_e2325c73d37dbd59767ecdc0088f79c5 implements IUriAnnotationInit {

    /**
     * Only adds entries to the handler and returns nothing. The set of paths comes from the calls
     * below alone, made in source order each time init runs.
     */
    @Override
    public void init(UriAnnotationHandler handler) {

        // This path and /message_center on the next call both open MessageIMActivity, and both
        // carry a LoginInterceptor; each call constructs its own interceptor instance.
        handler.register("", "", "/user/message", "com.cytavel.userbundle.business.unreadmessage.MessageIMActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/message_center", "com.cytavel.userbundle.business.unreadmessage.MessageIMActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/user/cancellationComplete", "com.cytavel.userbundle.business.deleteaccount.success.DeleteAccountSuccessActivity", false);
        
        handler.register("", "", "/user_list/delete_account_rule", "com.cytavel.userbundle.business.deleteaccount.rule.DeleteAccountRuleActivity", false);
        
        handler.register("", "", "/user_list/delete_account_select", "com.cytavel.userbundle.business.deleteaccount.rule.DeleteAccountSelectActivity", false);
        
        handler.register("", "", "/user/cancellation", "com.cytavel.userbundle.business.deleteaccount.check.DeleteAccountActivity", false);
        
        handler.register("", "", "/user/thirdAuth", "com.cytavel.userbundle.business.ThirdAuth.UserThirdAuthActivity", false);
        
        handler.register("", "", "/user/autonymfast", "com.cytavel.userbundle.business.autonym.system.AutonymFastActivity", false);
        
        // /certification opens the same AutonymFastActivity as /user/autonymfast, and neither of
        // the two registrations has an interceptor.
        handler.register("", "", "/certification", "com.cytavel.userbundle.business.autonym.system.AutonymFastActivity", false);
        
        // This path gets a FeedBackHandler object instead of a class-name string; the object is
        // constructed here, during init, not when the path is first used.
        handler.register("", "", "/suggestions/detail", new FeedBackHandler(), false);
        
        handler.register("", "", "/consumer/details", "com.cytavel.userbundle.business.wallet.persondetail.PersonDetailActivity", false);
        
        handler.register("", "", "/red_packet_detail", "com.cytavel.userbundle.business.redpacket.detail.RedPacketDetailActivity", false);
        
        handler.register("", "", "/user/redPacket", "com.cytavel.userbundle.business.redpacket.home.KtRedPacketActivity", false);
        
        // The coupon pair, like the medal pairs further down, points two paths at one activity
        // with a LoginInterceptor on both; dropping it from only one call would make the twin
        // paths differ.
        handler.register("", "", "/coupon", "com.cytavel.userbundle.business.coupon.mycoupon.MyCouponActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/user/myCoupon", "com.cytavel.userbundle.business.coupon.mycoupon.MyCouponActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/user/changeMobile", "com.cytavel.userbundle.business.changemobile.ChangeMobileActivity", false);
        
        handler.register("", "", "/user_bundle/business/certificate_result", "com.cytavel.userbundle.business.certificatephone.CertificateResultReconfirmActivity", false);
        
        handler.register("", "", "/balance/detail", "com.cytavel.userbundle.business.balancedetail.BalanceDetailActivity", false);
        
        handler.register("", "", "/user/medalDetail", "com.cytavel.userbundle.business.medal.details.MedalDetailsActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/medal_detail", "com.cytavel.userbundle.business.medal.details.MedalDetailsActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/user/medalHome", "com.cytavel.userbundle.business.medal.home.MedalHomeActivity", false, new LoginInterceptor());
        
        handler.register("", "", "/medal_home", "com.cytavel.userbundle.business.medal.home.MedalHomeActivity", false, new LoginInterceptor());
        
        // The two userPlatform paths get separate UserInfoFlutterHandler instances, because each
        // call constructs its own.
        handler.register("", "", "/userPlatform/user_info_list", new UserInfoFlutterHandler(), false);
        
        handler.register("", "", "/userPlatform/user_info_download", new UserInfoFlutterHandler(), false);
        
        handler.register("", "", "/ride_history_service", "com.cytavel.userbundle.business.ridehistory.service.RideHistoryServiceActivity", false);
        
        handler.register("", "", "personCenter/myInfo", "com.cytavel.userbundle.business.setinfo.SetInfoActivity", false);
        
        // The member-center path routes to a VipRoute object behind a LoginInterceptor. Apart from
        // the wallet and me pages, it is the only object target in this method that has an
        // interceptor.
        handler.register("", "", "/member_center", new VipRoute(), false, new LoginInterceptor());
        
        handler.register("", "", "/user/traveldata/v2", "com.cytavel.userbundle.business.traveldata.TravelDataActivity", false);
        
        // The login page itself is registered without a LoginInterceptor.
        handler.register("", "", "/user/login", "com.cytavel.userbundle.business.login.LoginActivity", false);
        
        // /home/wallet and /wallet, and likewise /home/me and /mine below, each get a fresh page
        // object plus a fresh LoginInterceptor.
        handler.register("", "", "/home/wallet", new WalletPage(), false, new LoginInterceptor());
        
        handler.register("", "", "/wallet", new WalletPage(), false, new LoginInterceptor());
        
        handler.register("", "", "/home/me", new MePage(), false, new LoginInterceptor());
        
        handler.register("", "", "/mine", new MePage(), false, new LoginInterceptor());
        
        // /home/travel gets a TravelPage with no interceptor, unlike the wallet and me pages just
        // above it.
        handler.register("", "", "/home/travel", new TravelPage(), false);
        
    }
    
}
