/*
 * Runs the screen that manages automatic-deduction agreements. It loads the agreement list after a
 * two-second delay and sends each row's open or close toggle to a flow picked by the item's type
 * string. Results come back through the view as messages and row updates. Opening goes to a web
 * page, a router target, or HelloAllPay.signContract, with a channel picker when several channels
 * are offered. Closing shows a confirm dialog, then calls HelloAllPay.unSignContract, the
 * bike-card service or SignActivity. A local broadcast receiver updates single rows by type, and
 * the shared needRefresh flag decides whether onResume reloads the whole list.
 */
package com.cytavel.userbundle.business.wallet.withhold.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.allpay.HelloAllPay;
import com.cytavel.allpay.sign.OnSignResultListener;
import com.cytavel.allpay.sign.model.entity.SignContractBean;
import com.cytavel.allpay.sign.model.entity.UnSignContractBean;
import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter;
import com.cytavel.bundlelibrary.ubt.UbtUtil;
import com.cytavel.bundlelibrary.util.WebStarter;
import com.cytavel.majia.R;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.observer.model.AppState;
import com.cytavel.publicbundle.utils.EmptyUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.routerprotocol.service.bike.BikeServiceManager;
import com.cytavel.ui.app.dialog.HMUIAlertDialog;
import com.cytavel.ui.app.dialog.HMUIDialogHelper;
import com.cytavel.ui.app.dialog.HMUILoadingDialog;
import com.cytavel.ui.app.dialog.IDialogContentProvider;
import com.cytavel.ui.widget.HMUIToast;
import com.cytavel.userbundle.business.wallet.withhold.CytaVelUserDialog;
import com.cytavel.userbundle.business.wallet.withhold.UserSelectSignDialog;
import com.cytavel.userbundle.business.wallet.withhold.WithholdActivity;
import com.cytavel.userbundle.business.wallet.withhold.WithholdAdapter;
import com.cytavel.userbundle.business.wallet.withhold.WithholdService;
import com.cytavel.userbundle.business.wallet.withhold.model.api.WithholdListAction;
import com.cytavel.userbundle.business.wallet.withhold.model.entity.SignChannelItem;
import com.cytavel.userbundle.business.wallet.withhold.model.entity.Withhold;
import com.cytavel.userbundle.business.wallet.withhold.model.entity.WithholdListData;
import com.cytavel.userbundle.business.wallet.withhold.receiver.WithholdReceiver;
import com.cytavel.userbundle.business.zmsign.SignActivity;
import com.cytavel.userbundle.net.UserNetClient;
import com.cytavel.userbundle.utils.UserUbtUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WithholdPresenterImpl extends AbstractMustLoginPresenter implements WithholdPresenter {

    /**
     * Sentinel that findItemPosition returns when no row matches the type. Real indexes are 0 or
     * more, so callers compare against this value before touching the adapter.
     */
    private final static int NOT_FOUND_INDEX = -1;
    /**
     * Request code passed to the bike card route in openBikeCardRenewal. onActivityResult finishes
     * this page only when both the request code and the result code equal 17.
     */
    private final static int REQUEST_CODE_CARD_JUMP = 17;
    private final static int RESULT_CODE_CARD_JUMP = 17;

    /**
     * Channel keys used for channelTitles and channelIcons lookups. The first is also the fallback
     * channel when the server sends no channel list.
     */
    private final String alipayChannel = "alipay";
    private final String wechatChannel = "wxpayScore";
    /**
     * Collects the bike-card close subscriptions so onDestroy can dispose them and no callback
     * reaches a dead page.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private WithholdPresenter.View view;
    private Handler handler;
    /**
     * Refers to the most recently posted list load, because each loadWithholdList call replaces
     * it. onDestroy removes this runnable from the handler.
     */
    private Runnable loadRunnable;
    private HMUILoadingDialog loadingDialog;
    private WithholdReceiver receiver;
    /**
     * Starts true so the first onResume loads the list. It is cleared when a sign flow starts or a
     * broadcast has already updated a row, and onResume sets it back to true after checking it.
     */
    private boolean needRefresh = true;
    /**
     * Set only by the success callback of closeAgreement. finishWithResult reads it to decide
     * whether to report RESULT_OK.
     */
    private boolean closeSucceeded;
    private UserSelectSignDialog signDialog;
    /**
     * Display data for the channel picker. showChannelPicker lists a channel only when it has both
     * a positive icon id here and a non-empty title.
     */
    private Map<String, String> channelTitles = new HashMap<>();
    private Map<String, Integer> channelIcons = new HashMap<>();
    /**
     * Guards startSign against repeated taps. It is cleared by the sign result callbacks or by the
     * five-second timer, whichever comes first.
     */
    private boolean signing = false;

    /**
     * Sets up the handler, receiver, channel data and loading dialog in that order. The receiver
     * is registered here so broadcasts that arrive while the page is alive can update rows.
     */
    public WithholdPresenterImpl(Context context, WithholdPresenter.View view) {
        super(context, view);
        this.context = context;
        this.view = view;
        // A Handler built with no Looper binds to the calling thread's looper, so this constructor
        // must run on a looper thread. The delayed loads and resets then run on that same thread.
        handler = new Handler();
        registerWithholdReceiver();
        channelTitles.put(alipayChannel, "");
        channelTitles.put(wechatChannel, "");
        channelIcons.put(alipayChannel, R.drawable.user_sign_agreement_channel_alipay);
        channelIcons.put(wechatChannel, R.drawable.user_sign_agreement_wechat);
        initLoadingDialog();
    }

    @Override
    public void loadWithholdList() {
        // Shows the loading state at once, while the request itself only starts after the delay
        // posted below.
        view.showLoading();
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                UserNetClient.INSTANCE.getService(WithholdService.class)
                    .getWithholdList(new WithholdListAction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(autoDispose())
                    .subscribe(new ApiObserver<WithholdListData>() {
                        public void onApiSuccess(WithholdListData data) {
                            super.onApiSuccess(data);
                            // The response can arrive after the page is destroyed; returning here
                            // keeps the callback from touching the view.
                            if (isDestroy()) {
                                return;
                            }
                            if (data == null) {
                                return;
                            }
                            view.showWithholdList(data.getList());
                            view.hideLoading();
                        }

                        public void onApiFailed(int errorCode, String errorMsg) {
                            if (isDestroy()) {
                                return;
                            }
                            // Hands the error to the base presenter's onApiFailed. It is qualified
                            // with the outer class because plain super would mean ApiObserver
                            // inside this anonymous class.
                            WithholdPresenterImpl.super.onApiFailed(errorCode, errorMsg);
                            view.hideLoading();
                        }

                    });
            }
        };
        // Delay of 2 * 1000 = 2000 ms before the request runs, so every reload, including those
        // after sign and unsign, shows up two seconds later.
        handler.postDelayed(loadRunnable, 2 * 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair 17/17 from the bike card route closes this page. Other results, including
        // a cancelled route, leave it open.
        if (requestCode == REQUEST_CODE_CARD_JUMP && resultCode == RESULT_CODE_CARD_JUMP) {
            view.finish();
        }
    }

    @Override
    public void finishWithResult(Activity activity) {
        // Leaves the activity result untouched unless an old-style agreement close succeeded, in
        // which case the caller gets RESULT_OK.
        if (closeSucceeded) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * 开启产品
     * @param isOpen
     * @param withhold
     * @param position
     */
    @Override
    public void onSignClick(boolean isOpen, final Withhold withhold, final int position) {
        // Only the two ride-card types are handled here. Any other type falls to the default
        // branch and the click does nothing.
        String type = withhold.getType();
        switch (type) {
            case "RIDECARD_MONTHLY":
                handleBikeCardRenewal(isOpen, withhold, position);
                break;
            case "EV_RIDE_CARD_MONTHLY":
                handleAssistBikeRenewal(isOpen, withhold, position);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭产品
     * @param isRenew
     * @param withhold
     * @param position
     */
    @Override
    public void onCloseClick(boolean isRenew, Withhold withhold, int position) {
        String type = withhold.getType();
        // A true isRenew means the user is turning the agreement on. The two ebike-rent types open
        // their redirect page when one is given; everything else goes through signWithhold.
        if (isRenew) {
            // 二类电产品有跳转地址时直接跳转开通
            if ("EBIKERENT_IN_PERSON".equals(type) || "EBIKERENT_IN_BIKE".equals(type)) {
                String redirectUrl = withhold.getRedirectUrl();
                if (!TextUtils.isEmpty(redirectUrl)) {
                    WebStarter.with(context)
                            .url(redirectUrl)
                            .start();
                    return;
                }
            }
            signWithhold(withhold);
        } else {
            // Holds the label for the platform click report. trackPlatformClick runs only if a
            // branch leaves it non-empty.
            String additionValue = "";
            if ("".equals(type)) {
                createDialog(R.string.withhold_car_dialog_close_prompt, 0, R.string.withhold_car_dialog_close_cancel,
                        new android.view.View.OnClickListener() {
                            // Each listener keeps its own DoubleTapCheck. When check() returns
                            // false the tap is treated as a repeat and ignored.
                            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                            @Override
                            public void onClick(android.view.View v) {
                                if (!doubleTapCheck.check()) {
                                    return;
                                }
                                UbtUtil.addClickBtn("", "", "", null);
                            }
                        }, R.string.withhold_car_dialog_close_confirm, new android.view.View.OnClickListener() {
                            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                            @Override
                            public void onClick(android.view.View v) {
                                if (!doubleTapCheck.check()) {
                                    return;
                                }
                                unsignContract(withhold, position);
                            }
                        }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
                additionValue = "";
                HashMap<String, String> additionMap = new HashMap<>();
                additionMap.put("additionType", "");
                additionMap.put("additionValue", additionValue);
                UbtUtil.addClickBtn("", "", "", additionMap);
            } else if ("RIDE".equals(type)) {
                // RIDE items use a separate two-button retention dialog that also reports exposure
                // and button clicks.
                showAlipayCloseDialog(withhold, position);
                additionValue = "";
            } else if ("TRAIN".equals(type) || "TRAIN_NEW".equals(type)) {
                // Each of these types gets showWithholdDialog with its own prompt text. Pressing
                // the positive button calls unsignContract for the item.
                showWithholdDialog(R.string.withhold_train_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_confirm, withhold, position);
            } else if ("BATTERY_CHANGE_CARD".equals(type)) {
                showWithholdDialog(R.string.withhold_battery_change_card_monthly_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("POWERSTATION".equals(type)) {
                showWithholdDialog(R.string.withhold_power_station_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("EBIKE_RENT_MEMBER".equals(type)) {
                showWithholdDialog(R.string.withhold_ebike_rent_member_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("DRIVERLIFE_ELEC_CHARGEFEE".equals(type)) {
                showWithholdDialog(R.string.withhold_driverlife_elec_chargefee_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("HELLO_CARRENTAL_FEE".equals(type)) {
                showWithholdDialog(R.string.withhold_hello_carrental_fee_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("EBIKERENT_IN_PERSON".equals(type)) {
                showWithholdDialog(R.string.withhold_ebikerent_in_person_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("EBIKERENT_IN_BIKE".equals(type)) {
                showWithholdDialog(R.string.withhold_ebikerent_in_bike_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("VALETDRIVER".equals(type)) {
                showWithholdDialog(R.string.withhold_valetdriver_dialog_close_prompt, R.string.withhold_dialog_close_cancel,
                        R.string.withhold_dialog_close_still_close, withhold, position);
            } else if ("".equals(type)) {
                createDialog(R.string.withhold_sfc_dialog_close_prompt, 0, R.string.withhold_dialog_close_cancel,
                        new android.view.View.OnClickListener() {
                            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                            @Override
                            public void onClick(android.view.View v) {
                                if (!doubleTapCheck.check()) {
                                    return;
                                }
                                UbtUtil.addClickBtn("", "", "", null);
                            }
                        }, R.string.withhold_dialog_close_confirm, new android.view.View.OnClickListener() {
                            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                            @Override
                            public void onClick(android.view.View v) {
                                if (!doubleTapCheck.check()) {
                                    return;
                                }
                                unsignContract(withhold, position);
                            }
                        }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
                additionValue = "";
                HashMap<String, String> additionMap = new HashMap<>();
                additionMap.put("additionType", "");
                additionMap.put("additionValue", additionValue);
                UbtUtil.addClickBtn("", "", "", additionMap);
            }
            // Reports the platform click only when a branch set a non-empty label, so types
            // without a label send nothing here.
            if (!TextUtils.isEmpty(additionValue)) {
                trackPlatformClick(additionValue);
            }
        }
    }

    /**
     * 会员开关点击，开通时跳转，关闭时弹窗确认后解约
     * @param isOpen 是否开通会员
     * @param withhold 状态实体数据对象
     * @param position 当前行数
     */
    @Override
    public void onMemberClick(boolean isOpen, Withhold withhold, int position) {
        // When opening, only a redirect URL is followed; an empty URL makes the click do nothing.
        // When closing, a confirm dialog leads to unsignContract.
        if (isOpen) {
            String redirectUrl = withhold.getRedirectUrl();
            if (TextUtils.isEmpty(redirectUrl)) {
                return;
            }
            WebStarter.with(context)
                    .url(redirectUrl)
                    .start();
        } else {
            createDialog(R.string.withhold_hello_member_dialog_close_prompt, 0, R.string.withhold_dialog_close_cancel,
                    new android.view.View.OnClickListener() {
                        private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                        @Override
                        public void onClick(android.view.View v) {
                            // The cancel button only takes the tap. The dialog component is left
                            // to handle the button press itself.
                            if (!doubleTapCheck.check()) {
                                return;
                            }
                        }
                    }, R.string.withhold_dialog_close_still_close, new android.view.View.OnClickListener() {
                        private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                        @Override
                        public void onClick(android.view.View v) {
                            if (!doubleTapCheck.check()) {
                                return;
                            }
                            unsignContract(withhold, position);
                        }
                    }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
            // The platform click is reported as soon as the confirm dialog is shown, before the
            // user picks a button.
            trackPlatformClick("");
        }
    }

    /**
     * 平台点击track
     * @param source
     */
    private void trackPlatformClick(String source) {
        // Builds the addition map for a platform click with the given source as additionValue. The
        // value is sent even when it is empty.
        HashMap<String, String> additionMap = new HashMap<>();
        additionMap.put("additionType", "");
        additionMap.put("additionValue", source);
        UbtUtil.addPlatformClickBtn("", "", additionMap);
    }


    /**
     * 单车骑行卡自动续费开关
     * @param isOpen
     * @param withhold
     * @param position
     */
    private void handleBikeCardRenewal(boolean isOpen, final Withhold withhold, final int position) {
        // Opening goes to the bike card route for a result. Closing asks the bike card business
        // service, whose emitted string picks the path: "old_way_close" shows the retention
        // dialog, "closed" switches the row off locally, and any other string is ignored.
        String additionValue = "";
        if (isOpen) {
            openBikeCardRenewal();
            additionValue = "单车骑行卡自动续费";
        } else {
            // The subscription is added to disposables so onDestroy can stop it if the page closes
            // before the service answers.
            disposables.add(BikeServiceManager.getBikeCardBusinessService().closeBikeCardRenewal(view)
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            if ("old_way_close".equals(s)) {
                                showMonthlyCloseDialog(withhold, position);
                            } else if ("closed".equals(s)) {
                                updateItemStatus(position, false);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Any error from the service falls back to the old close path through
                            // the retention dialog.
                            showMonthlyCloseDialog(withhold, position);
                            throwable.printStackTrace();
                        }
                    })
            );
            additionValue = "单车骑行卡自动续费";
        }
        HashMap<String, String> additionMap = new HashMap<>();
        additionMap.put("additionType", "");
        additionMap.put("additionValue", additionValue);
        // The click is reported at once for both directions, before the route or the close call
        // has finished.
        UbtUtil.addClickBtn("", "", "", additionMap);
    }

    /**
     * 单车骑行卡按老方式关闭前的挽留弹框
     * @param withhold
     * @param position
     */
    private void showMonthlyCloseDialog(final Withhold withhold, final int position) {
        // Non-zero tips id, so createDialog adds a tip line. The confirm button goes to
        // closeAgreement through SignActivity, not to unsignContract.
        createDialog(R.string.withhold_monthly_dialog_close_prompt, R.string.withhold_monthly_dialog_close_tips,
                R.string.withhold_dialog_close_cancel,
                new android.view.View.OnClickListener() {
                    private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                    @Override
                    public void onClick(android.view.View v) {
                        if (!doubleTapCheck.check()) {
                            return;
                        }
                        UbtUtil.addClickBtn("", "APP_点击自动续费挽留弹窗左按钮", "", null);
                    }
                }, R.string.withhold_dialog_close_confirm, new android.view.View.OnClickListener() {
                    private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                    @Override
                    public void onClick(android.view.View v) {
                        if (!doubleTapCheck.check()) {
                            return;
                        }
                        closeAgreement(withhold, position);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
    }

    private void openBikeCardRenewal() {
        // Started with request code 17 and for_result set. A result code of 17 from this route
        // makes onActivityResult finish the page.
        HelloRouter.build(context, "/bike/card/jump")
                .requestCode(REQUEST_CODE_CARD_JUMP)
                .putExtra("for_result", true)
                .putExtra("card_type", 0)
                .putExtra("auto_renewal", true)
                .start();
    }

    /**
     * 助力车骑行卡自动续费开关
     * @param isOpen
     * @param withhold
     * @param position
     */
    private void handleAssistBikeRenewal(boolean isOpen, final Withhold withhold, final int position) {
        String additionValue = "";
        if (isOpen) { // 开通
            // An item without a redirect URL returns before tracking, so nothing is reported for
            // it.
            if (TextUtils.isEmpty(withhold.getRedirectUrl())) {
                return;
            }
            // Forces a full reload on the next onResume, since the web page may change the
            // agreement while the user is away.
            needRefresh = true;
            WebStarter.with(context)
                    .url(withhold.getRedirectUrl())
                    .start();
            additionValue = "助力车车骑行卡自动续费";
        } else { // 关闭
            createDialog(R.string.withhold_moped_monthly_dialog_close_prompt, 0, R.string.withhold_moped_dialog_close_cancel,
                    new android.view.View.OnClickListener() {
                        private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                        @Override
                        public void onClick(android.view.View v) {
                            if (!doubleTapCheck.check()) {
                                return;
                            }
                        }
                    }, R.string.withhold_moped_dialog_close_confirm, new android.view.View.OnClickListener() {
                        private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                        @Override
                        public void onClick(android.view.View v) {
                            if (!doubleTapCheck.check()) {
                                return;
                            }
                            // Confirming unsigns through HelloAllPay. The cancel button only takes
                            // the tap.
                            unsignContract(withhold, position);
                        }
                    }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
            additionValue = "助力车骑行卡自动续费";
        }
        HashMap<String, String> additionMap = new HashMap<>();
        additionMap.put("additionType", "");
        additionMap.put("additionValue", additionValue);
        // The addition value is reported only after a branch has set it. An empty redirect URL
        // returns before this point.
        UbtUtil.addClickBtn("", "", "", additionMap);
    }

    /**
     * 签约逻辑入口
     * @param withhold
     */
    private void signWithhold(Withhold withhold) {
        // Picks the sign channel from the server list. A null or empty list uses the first channel
        // key, one entry is used directly, and two or more open the picker, which signs on
        // selection. Example: ["wxpayScore"] signs with that channel without any dialog.
        String sceneType = withhold.getType();
        List<String> canSignChannelList = withhold.getCanSignChannelList();
        String signChannel;
        if (canSignChannelList == null || canSignChannelList.isEmpty()) {
            // 未下发签约渠道，默认签约支付宝
            signChannel = alipayChannel;
            startSign(sceneType, signChannel);
        } else if (canSignChannelList.size() == 1) {
            // 下发一个签约渠道
            signChannel = canSignChannelList.get(0);
            startSign(sceneType, signChannel);
        } else {
            // 下发多个签约渠道
            showChannelPicker(withhold, sceneType, canSignChannelList);
        }
        String additionValue = "";
        // Click tracking covers only RIDE and the empty-string type. Every other type returns here
        // after the sign flow has started.
        if ("RIDE".equals(sceneType)) {
            additionValue = "骑行车费代扣";
        } else if ("".equals(sceneType)) {
            additionValue = "";
        } else {
            return;
        }
        HashMap<String, String> additionMap = new HashMap<>();
        additionMap.put("additionType", "");
        additionMap.put("additionValue", additionValue);
        UbtUtil.addClickBtn("", "", "", additionMap);
    }

    /**
     * 弹出签约渠道选择框
     * @param signChannels 后端返回的签约渠道
     */
    private void showChannelPicker(Withhold withhold, final String sceneType, List<String> signChannels) {
        // Builds picker rows only for channels with a known positive icon and a non-empty title.
        // Example: for ["alipay","foo"], "foo" has no icon entry, so iconRes becomes -1 and it is
        // dropped; "alipay" stays only if its title is non-empty.
        List<SignChannelItem> channelItems = new ArrayList<>();
        for (String channel : signChannels) {
            Integer iconRes = channelIcons.get(channel);
            // A missing map entry comes back as null; mapping it to -1 lets the single iconRes > 0
            // test below reject both missing and non-positive ids.
            if (iconRes == null || iconRes <= 0) iconRes = -1;
            String channelTitle = channelTitles.get(channel);
            if (iconRes > 0 && !TextUtils.isEmpty(channelTitle)) {
                channelItems.add(new SignChannelItem(channelTitle, channel, iconRes));
            }
        }
        // Kept in a field so dismissSignDialog can close it after a successful sign or on the next
        // onResume.
        signDialog = new UserSelectSignDialog(context, channelItems, withhold.getName());
        signDialog.setChannelSelectedCallback(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String signChannel) {
                // The chosen channel goes through startSign, so the signing guard also applies to
                // picks made from the dialog.
                startSign(sceneType, signChannel);
                return Unit.INSTANCE;
            }
        });
        signDialog.show();
    }

    /**
     * 重置签约中状态
     */
    private void resetSigning() {
        // The five-second timer can fire after the page is gone; this check makes it a no-op then.
        if (isDestroy()) {
            return;
        }
        signing = false;
    }

    private void startSign(String sceneType, String signChannel) {
        // A second request while one is in flight is dropped silently, whether it comes from a row
        // tap or from the picker.
        if (signing) {
            return;
        }
        // 防止连点，5s后无论结果如何都放开
        signing = true;
        // Releases the guard after 5000 ms whatever happens. The result callbacks usually release
        // it sooner by setting signing to false themselves.
        handler.postDelayed(() -> resetSigning(), 5000L);

        SignContractBean signContractBean = new SignContractBean();
        signContractBean.setSignChannel(signChannel);
        signContractBean.setCreditModel("normal");
        signContractBean.setActionOrigin("AgreementManagePage");
        signContractBean.setSceneType(sceneType);
        signContractBean.setNeedLoadingView(true);
        // Stops onResume from reloading when the user returns from the payment flow. onSuccess
        // reloads the list itself.
        needRefresh = false;
        HelloAllPay.signContract((Activity) context, signContractBean, new OnSignResultListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
                if (isDestroy()) {
                    return;
                }
                signing = false;
                dismissLoading();
                // Error code 5000 gets no toast. Any other failure shows errMsg, and showToast
                // drops empty messages.
                if (errCode != 5000) {
                    showToast(errMsg);
                }
            }

            @Override
            public void onSuccess() {
                if (isDestroy()) {
                    return;
                }
                signing = false;
                dismissLoading();
                // The picker is closed on success only, so after a failure the user can pick
                // another channel.
                dismissSignDialog();
                // Reloads so the row shows its new status; because of the delay in
                // loadWithholdList, the list changes two seconds later.
                loadWithholdList();
                // Picks the success message by scene type, and each branch returns right after
                // showing it. Types not listed here get the default open message.
                if ("".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_car_open));
                    return;
                } else if ("RIDE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_open));
                    return;
                } else if ("TRAIN".equals(sceneType) || "TRAIN_NEW".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_train_open));
                    return;
                } else if ("BATTERY_CHANGE_CARD".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_battery_change_card_open));
                    return;
                } else if ("POWERSTATION".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_power_station_open));
                    return;
                } else if ("EBIKE_RENT_MEMBER".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_ebike_rent_member_open));
                    return;
                } else if ("DRIVERLIFE_ELEC_CHARGEFEE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_driverlife_elec_chargefee_open));
                    return;
                } else if ("HELLO_CARRENTAL_FEE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_hello_carrental_fee_open));
                    return;
                } else if ("".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_sfc_open));
                    return;
                } else {
                    view.showMessage(context.getString(R.string.withhold_open_success_default));
                    return;
                }
            }
        });
    }

    /**
     * 关闭确认弹框，确认后解约
     */
    private void showWithholdDialog(
            @StringRes int promtId,
            @StringRes int btnNegativeId,
            @StringRes int btnPositiveId,
            final Withhold withhold,
            final int position) {
        // Passes 0 as tipsId, so the dialog has no tip line. The negative button only takes the
        // tap and the positive button unsigns the item.
        createDialog(promtId, 0, btnNegativeId,
                new android.view.View.OnClickListener() {
                    private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                    @Override
                    public void onClick(android.view.View v) {
                        if (!doubleTapCheck.check()) {
                            return;
                        }
                    }
                }, btnPositiveId, new android.view.View.OnClickListener() {
                    private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
                    @Override
                    public void onClick(android.view.View v) {
                        if (!doubleTapCheck.check()) {
                            return;
                        }
                        unsignContract(withhold, position);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), null);
    }

    /**
     * Builds the dialog without showing it; callers show it with the FragmentActivity's manager. A
     * tipsId below 1 becomes a null tip, e.g. 0 gives a dialog with prompt and buttons only.
     */
    private CytaVelUserDialog createDialog(
            @StringRes int promtId,
            @StringRes int tipsId,
            @StringRes int btnNegativeId,
            android.view.View.OnClickListener negClickListener,
            @StringRes int btnPositiveId,
            final android.view.View.OnClickListener posClickListener) {
        return CytaVelUserDialog.newInstance(R.layout.dialog_withhold, getString(promtId),
                tipsId < 1 ? null : getString(tipsId), getString(btnNegativeId), negClickListener, getString(btnPositiveId), posClickListener);
    }


    private void dismissSignDialog() {
        // Safe to call when no picker was ever built, because of the null check.
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
    }

    /**
     * True only when AppState's recorded top activity name equals WithholdActivity's class name. A
     * null or empty name gives false.
     */
    private boolean isWithholdActivityOnTop() {
        String topActivity = AppState.getInstance().getTopActivity();
        return !TextUtils.isEmpty(topActivity) && topActivity.equals(WithholdActivity.class.getName());
    }

    private void showLoading() {
        // The isShowing checks in these two helpers make repeated show or dismiss calls harmless.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog once. Back can cancel it, but a touch outside cannot.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            HMUILoadingDialog.Builder builder = new HMUILoadingDialog.Builder(context);
            builder.withTipWord("");
            loadingDialog = builder.create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
    }

    /**
     * Exposure and click reports for the RIDE retention dialog. Each carries the item type as
     * agreementScene.
     */
    private void trackCloseCardPopup(Withhold withhold) {
        Map<String, String> map = new HashMap<>();
        map.put("agreementScene", withhold.getType());
        UserUbtUtil.trackExposure("platform", "platform.agreementPay.management", "platform.agreementPay.ride.close.popup", "", map);
    }

    private void trackCloseCardOpen(Withhold withhold) {
        Map<String, String> map = new HashMap<>();
        map.put("agreementScene", withhold.getType());
        UserUbtUtil.trackClick("platform", "platform.agreementPay.management", "platform.agreementPay.ride.close.popup.open", map);
    }

    private void trackCloseCardClose(Withhold withhold) {
        Map<String, String> map = new HashMap<>();
        map.put("agreementScene", withhold.getType());
        UserUbtUtil.trackClick("platform", "platform.agreementPay.management", "platform.agreementPay.ride.close.popup.close", map);
    }

    /**
     * The first button (continue-close text, style 1) dismisses, reports the close choice and
     * unsigns. The second (stay-open text, style 0) dismisses and reports the keep choice. Back
     * and outside touch close the dialog without either action.
     */
    private void showAlipayCloseDialog(final Withhold withhold, final int position) {
        HMUIDialogHelper.Builder02 builder02 = new HMUIDialogHelper.Builder02(context);
        builder02.setMessage(context.getString(R.string.order_alipay_title));
        builder02.setTitle(context.getString(R.string.order_alipay_subtitle));
        IDialogContentProvider.ButtonParams buttonActionStayOpen = new IDialogContentProvider.ButtonParams();
        buttonActionStayOpen.setText(context.getString(R.string.order_alipay_continueclose));
        buttonActionStayOpen.setStyle(1);
        buttonActionStayOpen.setOnClickListener(new android.view.View.OnClickListener() {
            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
            @Override
            public void onClick(android.view.View view) {
                if (!doubleTapCheck.check()) {
                    return;
                }
                HMUIDialogHelper.dismiss2(view);
                trackCloseCardClose(withhold);
                unsignContract(withhold, position);
            }
        });

        IDialogContentProvider.ButtonParams buttonActionClose = new IDialogContentProvider.ButtonParams();
        buttonActionClose.setText(context.getString(R.string.order_alipay_stayoen));
        buttonActionClose.setStyle(0);
        buttonActionClose.setOnClickListener(new android.view.View.OnClickListener() {
            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();
            @Override
            public void onClick(android.view.View view) {
                if (!doubleTapCheck.check()) {
                    return;
                }
                HMUIDialogHelper.dismiss2(view);
                trackCloseCardOpen(withhold);
            }
        });

        builder02.setButton(buttonActionStayOpen);
        builder02.setButton(buttonActionClose);
        HMUIAlertDialog adialog = builder02.build();
        adialog.setCanceledOnTouchOutside(true);
        adialog.setCancelable(true);
        adialog.show();

        // Exposure is reported once the dialog has been shown.
        trackCloseCardPopup(withhold);
    }

    /**
     * 根据index，更新开关状态并刷新整个item
     * @param index
     * @param isOpen
     */
    private void updateItemStatus (int index, boolean isOpen) {
        // Mutates the adapter's own item and redraws only that row. Example: with 3 items, index 3
        // fails the check 3 > 2 and nothing changes. Status 1 means on and 0 means off.
        WithholdAdapter adapter = view.getAdapter();
        if (adapter == null || adapter.getDataList() == null || adapter.getItemCount() == 0) {
            return;
        }
        if (index > adapter.getItemCount() - 1) {
            return;
        }
        Withhold withhold = adapter.getDataList().get(index);
        withhold.setStatus(isOpen ? 1 : 0);
        adapter.notifyItemChanged(index);
    }

    /**
     * 关闭老版本协议
     * @param withhold
     * @param position
     */
    private void closeAgreement(final Withhold withhold, final int position) {
        // Closes through SignActivity instead of HelloAllPay. On success the row is switched off
        // and closeSucceeded is set for finishWithResult; on failure only a message is shown.
        SignActivity.Callback callback = new SignActivity.Callback() {
            @Override
            public void onSuccess() {
                view.showMessage(context.getString(R.string.withhold_close_success));
                updateItemStatus(position, false);
                closeSucceeded = true;
            }

            @Override
            public void onFailure(SignActivity.Callback.FailureType failureType) {
                view.showMessage(context.getString(R.string.withhold_close_fail));
            }
        };
        SignActivity.start(context, false, (Bundle) null, callback);
        // The right-button click is reported when SignActivity starts, not when it returns a
        // result.
        UbtUtil.addClickBtn("", "APP_" + "点击自动续费挽留弹窗右按钮", "", null);
    }

    /**
     * 提示toast
     * @param message
     */
    private void showToast(String message) {
        // Empty messages are skipped and any exception from the toast is caught, so a failing
        // toast cannot break the sign callback that called it.
        try {
            if (TextUtils.isEmpty(message))
                return;
            HMUIToast.toast(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类型找到当前列表中索引
     * @param type
     * @return
     */
    private int findItemPosition (String type) {
        // Returns the index of the first row whose type equals the given type. It returns
        // NOT_FOUND_INDEX when there is no adapter, no list, an empty list or no match.
        WithholdAdapter adapter = view.getAdapter();
        if (adapter == null || adapter.getDataList() == null) {
            return NOT_FOUND_INDEX;
        }
        List<Withhold> list = adapter.getDataList();
        if (EmptyUtils.isEmpty(list)) {
            return NOT_FOUND_INDEX;
        }
        int index = NOT_FOUND_INDEX;
        for (int i = 0; i < list.size(); i ++) {
            Withhold withhold = list.get(i);
            if (withhold.getType().equals(type)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Unsigns by scene type through HelloAllPay. Failure reloads the list and shows the message;
     * success switches the row off at once and then reloads.
     */
    private void unsignContract(final Withhold withhold, final int position) {
        final String sceneType = withhold.getType();
        UnSignContractBean unSignContractBean = new UnSignContractBean();
        unSignContractBean.setActionOrigin("AgreementManagePage");
        unSignContractBean.setSceneType(sceneType);

        HelloAllPay.unSignContract((Activity) context, unSignContractBean, new OnSignResultListener() {
            @Override
            public void onFail(int errorCode, String message) {
                // Reloads so the rows match the server after a failed close. The toast is skipped
                // when the message is empty.
                loadWithholdList();
                showToast(message);
            }

            @Override
            public void onSuccess() {
                if (view == null) {
                    return;
                }

                // The row is switched off immediately, because the reload started on the next line
                // only lands two seconds later.
                updateItemStatus(position, false);
                loadWithholdList();
                // Picks the close message by scene type. Types not listed here get the default
                // close message.
                if ("".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_car_close));
                } else if ("RIDE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_close));
                } else if ("EV_RIDE_CARD_MONTHLY".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.user_str_moped_withhold_closed));
                } else if ("TRAIN".equals(sceneType) || "TRAIN_NEW".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_train_close));
                } else if ("BATTERY_CHANGE_CARD".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_battery_change_card_close));
                    return;
                } else if ("POWERSTATION".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_power_station_close));
                    return;
                } else if ("EBIKE_RENT_MEMBER".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_ebike_rent_member_close));
                    return;
                } else if ("DRIVERLIFE_ELEC_CHARGEFEE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_driverlife_elec_chargefee_close));
                    return;
                } else if ("HELLO_MEMBER".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_hello_member_close));
                    return;
                } else if ("HELLO_CARRENTAL_FEE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_hello_carrental_fee_close));
                    return;
                } else if ("EBIKERENT_IN_PERSON".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_ebikerent_in_person_close));
                    return;
                } else if ("EBIKERENT_IN_BIKE".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_ebikerent_in_bike_close));
                    return;
                } else if ("".equals(sceneType)) {
                    view.showMessage(context.getString(R.string.withhold_sfc_close));
                    return;
                } else {
                    view.showMessage(context.getString(R.string.withhold_close_success_default));
                    return;
                }
            }
        });

        // Click tracking only for RIDE and the empty-string type. It runs when the request starts,
        // not when the result arrives.
        if (!"RIDE".equals(sceneType) && !"".equals(sceneType)) {
            return;
        }
        UbtUtil.addClickBtn("", "", "", null);
    }

    private void registerWithholdReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for this action through LocalBroadcastManager, so only broadcasts sent inside
        // this app process reach the receiver.
        filter.addAction("com.cytavel.sign.withhold");
        // The receiver and its listener are built once; a repeat call reuses the same receiver
        // when registering.
        if (receiver == null) {
            receiver = new WithholdReceiver();
            receiver.setOnWithholdStatusListener(new WithholdReceiver.OnWithholdStatusListener() {
                @Override
                public void onStatusChanged(String type, boolean isSigned) {
                    if (view == null) {
                        return;
                    }
                    // 收到广播只更新对应条目，返回页面时不再刷新列表
                    needRefresh = false;
                    // 获取对应的坐标
                    int finalIndex = findItemPosition(type);
                    if (finalIndex == NOT_FOUND_INDEX) {
                        return;
                    }
                    // 更新开关状态
                    updateItemStatus(finalIndex, isSigned);
                }
            });
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void unregisterWithholdReceiver() {
        if (receiver != null) {
            // Any exception from unregistering is caught, so teardown in onDestroy still
            // completes.
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending work before the base teardown: the bike-card subscriptions and the latest
        // delayed list load. The receiver is unregistered last.
        disposables.dispose();
        if (loadRunnable != null) {
            handler.removeCallbacks(loadRunnable);
        }
        super.onDestroy();
        unregisterWithholdReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading or picker dialog left over from the payment flow before deciding
        // whether to reload.
        dismissLoading();
        dismissSignDialog();
        // 返回页面时按需刷新列表
        if (needRefresh) {
            loadWithholdList();
        }
        needRefresh = true;
    }
}
