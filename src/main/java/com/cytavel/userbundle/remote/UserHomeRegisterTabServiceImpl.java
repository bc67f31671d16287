/*
 * Plugs the user module into the home page's bottom tab bar and into the order-history registry.
 * registerPageTab wires the wallet tab and the "me" tab to tab-register callbacks, then registers
 * UserGlobalReceiver for local notify broadcasts on the application context. It then adds one
 * all-orders page and four status pages to the shared order-list service. The tab callbacks hide a
 * tab's fragment when it is left and show it when it is chosen, gating on a login state read from
 * the stored token. The static isFirstOpen flag lets the me tab open the login screen once on
 * first display.
 */
package com.cytavel.userbundle.remote;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.bundlelibrary.config.MainBottomTabConfig;
import com.cytavel.bundlelibrary.util.FragmentManagementUtil;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.majia.R;
import com.cytavel.hiubt.event.BaseUbtEvent;
import com.cytavel.hiubt.event.ClickButtonEvent;
import com.cytavel.middleware.tablibrary.manager.RegisterManager;
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData;
import com.cytavel.middleware.tablibrary.register.ITabRegisterCallback;
import com.cytavel.platform.butcherknife.framework.CellInfo;
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService;
import com.cytavel.user.service.UserServiceManager;
import com.cytavel.user.service.services.orderlist.IOrderListService;
import com.cytavel.user.service.services.orderlist.OrderStatus;
import com.cytavel.user.service.services.orderlist.inter.IOrderHistoryPage;
import com.cytavel.user.service.services.wallet.IWalletPageService;
import com.cytavel.userbundle.business.login.LoginActivity;
import com.cytavel.userbundle.business.mev2.MeFragmentV2;
import com.cytavel.userbundle.business.orderlist.OrderListFragment;
import com.cytavel.userbundle.business.orderlist.StatusOrderListFragment;
import com.cytavel.userbundle.business.wallet.home.b.WalletFragment;
import com.cytavel.userbundle.business.wallet.home.cell.CardModuleAdvertCell;
import com.cytavel.userbundle.receiver.UserGlobalReceiver;

public class UserHomeRegisterTabServiceImpl implements IHomePageRegisterTabService {

    /**
     * Click events sent to HiUBT when a tab is selected. The constructor builds them once through
     * the lazy getters, and the same instance is reused for every tap.
     */
    private ClickButtonEvent mineTabClickBtnEvent;
    private ClickButtonEvent walletTabClickBtnEvent;

    /**
     * Evaluated once when the class loads: it is true if no token is stored at that moment. It is
     * cleared after the me tab's first login prompt, so that prompt appears at most once per
     * process.
     */
    public static boolean isFirstOpen = !isLogin();

    public UserHomeRegisterTabServiceImpl() {
        mineTabClickBtnEvent = getMineTabClickEvent();
        walletTabClickBtnEvent = getWalletTabClickEvent();
    }

    private ClickButtonEvent getMineTabClickEvent() {
        if (mineTabClickBtnEvent == null) {
            mineTabClickBtnEvent = new ClickButtonEvent("我的","APP_首页","APP_我的");
        }
        return mineTabClickBtnEvent;
    }

    private ClickButtonEvent getWalletTabClickEvent() {
        if (walletTabClickBtnEvent == null) {
            walletTabClickBtnEvent = new ClickButtonEvent("钱包","APP_首页","APP_钱包");
        }
        return walletTabClickBtnEvent;
    }

    @Override
    public void registerTabBasicInfo(Context context) {

    }

    @Override
    public void registerPageTab(Context activityContext) {
        if (activityContext == null){
            return;
        }
        // Any exception stops the remaining steps and is only printed. For example, if the wallet
        // tab registration throws, the receiver and the order pages are never registered.
        try {

            // mustLogin is false here, so selecting this tab while logged out opens login and
            // returns null instead of showing WalletFragment.
            registerTab(MainBottomTabConfig.i, WalletFragment.class,getWalletTabClickEvent(),false);
            // mustLogin is true here, so the me tab is shown even when logged out, and on its
            // first open it also launches login.
            registerTab(MainBottomTabConfig.j, switchABTestMeFragment(activityContext),getMineTabClickEvent(),true);

            // The application context keeps the receiver registration independent of the activity
            // that triggered tab setup.
            registerReceiver(activityContext.getApplicationContext());

            registerOrderListAllPage();

            registerOrderStatusPage();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registerOrderListAllPage(){
        IOrderListService orderListService = UserServiceManager.getUserModuleService().getOrderListService();
        orderListService.addOrderHistoryPage(new IOrderHistoryPage() {
            @Override
            public int getType() {
                // Type 99 pairs the full order list page with OrderListFragment; the status pages
                // below report OrderStatus types instead.
                return 99;
            }

            @Override
            public Class<? extends Fragment> getFragmentClass() {
                return OrderListFragment.class;
            }
        });
    }

    /**
     * Registers four pages that share StatusOrderListFragment and differ only by the OrderStatus
     * type each one reports.
     */
    private void registerOrderStatusPage(){
        IOrderListService orderListService = UserServiceManager.getUserModuleService().getOrderListService();
        orderListService.addOrderHistoryPage(new StatusOrderPage(OrderStatus.ALL_ORDER.getType()));
        orderListService.addOrderHistoryPage(new StatusOrderPage(OrderStatus.UNPAID_ORDER.getType()));
        orderListService.addOrderHistoryPage(new StatusOrderPage(OrderStatus.ONGOING_ORDER.getType()));
        orderListService.addOrderHistoryPage(new StatusOrderPage(OrderStatus.FINISH_ORDER.getType()));
    }

    private class StatusOrderPage implements IOrderHistoryPage {
        private int statusType = 0;

        public StatusOrderPage(int statusType) {
            this.statusType = statusType;
        }

        @Override
        public int getType() {
            return this.statusType;
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return StatusOrderListFragment.class;
        }
    }

    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserGlobalReceiver.ACTION_NOTIFY);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(new UserGlobalReceiver(),intentFilter);
    }

    /**
     * The callback's a hides this tab's fragment and returns the default item data. Its b either
     * shows the fragment and returns the selected item data, or opens login and returns null. Both
     * use the fragment's canonical class name as the tag, so hideTab finds exactly what
     * showFragment added.
     */
    private void registerTab(String tabKey, final Class fragmentClass, final BaseUbtEvent clickBtnEvent, final boolean mustLogin) {
        RegisterManager.getInstance().getTabRegister(tabKey).setCallBack(new ITabRegisterCallback() {
            @Override
            public RegisterItemData a(Context activityContext, int position) {
                if (activityContext instanceof FragmentActivity) {
                    hideTab(((FragmentActivity) activityContext).getSupportFragmentManager(), fragmentClass.getCanonicalName());
                }
                return RegisterManager.getInstance().getTabRegister(tabKey).getRegisterData().getDefaultItemData();
            }

            @Override
            public RegisterItemData b(Context activityContext, int position) {
                // The login gate applies only to tabs registered with mustLogin false.
                if (!isLogin() && !mustLogin) {
                    LoginActivity.start(activityContext);
                    return null;
                } else {
                    if (activityContext instanceof FragmentActivity) {
                        // Tracking and showing happen only for a FragmentActivity context;
                        // otherwise b still returns the selected item data without showing
                        // anything.
                        HiUBT.getInstance().track(clickBtnEvent);
                        FragmentManagementUtil.showFragment(activityContext, ((FragmentActivity) activityContext).getSupportFragmentManager(), R.id.main_tab_container, fragmentClass, fragmentClass.getCanonicalName(), null, true, null);
                        // Example: the app starts with no token, so isFirstOpen is true. The first
                        // me tab selection shows MeFragmentV2, then opens login and clears the
                        // flag. Later selections while still logged out just show the fragment.
                        if (isFirstOpen && mustLogin && !isLogin()) {
                            isFirstOpen = false;
                            LoginActivity.start(activityContext);
                        }
                    }
                    return RegisterManager.getInstance().getTabRegister(tabKey).getRegisterData().getSelectItemData();
                }
            }
        });

    }

    /**
     * Does nothing if no fragment with that tag has been added yet. commitAllowingStateLoss lets
     * the hide go through even after the activity has saved its state.
     */
    private static void hideTab(FragmentManager fragmentManager, String tag) {
        Fragment shown = fragmentManager.findFragmentByTag(tag);
        if (shown != null) {
            fragmentManager.beginTransaction().hide(shown).commitAllowingStateLoss();
        }
    }

    /**
     *        * 判断登录状态
     */
    protected static boolean isLogin() {
        // Logged in means a non-empty stored token; a null or empty token counts as logged out.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getUserDBAccessor().getToken());
    }

    /**
     * Returns MeFragmentV2 for any context; the context is never read.
     */
    private Class switchABTestMeFragment(Context context) {
        return MeFragmentV2.class;
    }
    private void registerWalletCardCell(){
        CellInfo cellInfo = new CellInfo(CardModuleAdvertCell.class);
        cellInfo.index = "1";
        IWalletPageService walletPageService = UserServiceManager.getUserModuleService().getWalletPageService();
        walletPageService.addCell("advert", "wallet_card_advert", cellInfo);
    }
}
