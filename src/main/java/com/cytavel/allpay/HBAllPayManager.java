/*
 * Runs one aggregated payment for an Activity. The setters are called first. Then the public
 * startPay builds a gateway request from the AggregateData, sends it, and routes the reply by
 * channel: to a numbered pay core module, a third-party platform, the sign-and-grant activity, or
 * an immediate balance result. Outcomes reach the single AggregateResultListener as onSuccess or
 * onFail, with local codes such as -1001, -1002, -1003, -1005 and -1999 or the server's error
 * code. Channel status codes are reported as analytics events through traceChannelResult. If
 * channel data with a user name is set, the gateway call is skipped and module 205 pays directly.
 */
package com.cytavel.allpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytavel.allpay.agentpay.BaseIPayCoreModule;
import com.cytavel.allpay.agentpay.HBAllPayModuleFactory;
import com.cytavel.allpay.agentpay.listener.IAllPayListener;
import com.cytavel.allpay.agentpay.listener.IChannelResultListener;
import com.cytavel.allpay.agentpay.payboc.model.api.BOCPayConfigRequest;
import com.cytavel.allpay.agentpay.payboc.model.entity.BocPayResultBean;
import com.cytavel.allpay.agentpay.paycmbc.HBCMBCIPayCoreModule;
import com.cytavel.allpay.init.AllPayConfig;
import com.cytavel.allpay.init.InitDataHolder;
import com.cytavel.allpay.net.HelloAllPayNetClient;
import com.cytavel.allpay.paycomponent.PayComponetService;
import com.cytavel.allpay.paycomponent.listener.AgentArearCallBackListener;
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener;
import com.cytavel.allpay.paycomponent.model.api.CCbPayConfigRequest;
import com.cytavel.allpay.paycomponent.model.entity.AggregateData;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.CredentialData;
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;
import com.cytavel.allpay.sign.SignAndGrantActivity;
import com.cytavel.allpay.sign.SignConfigCenter;
import com.cytavel.allpay.utils.EmptyUtils;
import com.cytavel.allpay.utils.IPUtils;
import com.cytavel.allpay.utils.JsonUtils;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.PageViewEvent;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.thirdpartypay.HelloThirdPartyPay;
import com.cytavel.thirdpartypay.listener.PayChannelResultListener;
import com.cytavel.thirdpartypay.listener.PayListener;
import com.cytavel.thirdpartypay.module.base.BasePayPlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the state of one payment flow tied to the given Activity. That Activity is also used after
 * the asynchronous gateway reply arrives, to open modules, platforms and the sign activity.
 */
public class HBAllPayManager {
    /**
     * May stay null; every callback checks it before use, so with no listener, results are dropped
     * silently.
     */
    private AggregateResultListener aggregateResultListener = null;
    /**
     * Called with every non-null gateway reply, before the reply is routed by channel.
     */
    private AgentArearCallBackListener arearCallBackListener = null;

    /**
     * Supplies the request fields and the first order's ids for analytics. The public startPay
     * returns at once while this is null.
     */
    private AggregateData aggregateData = null;
    private Activity context;

    /**
     * Compared with the credential method. For the Alipay family it selects the sign-and-grant
     * activity instead of module 2. For BEST_PAY, a HERF method means no platform is started.
     */
    private static final String HERF = "HERF";
    /**
     * Merged into the request extension after the BEST_PAY defaults, so a key set here, such as
     * "platform", replaces the default value.
     */
    private HashMap<String, Object> mParamsExt;
    /**
     * Read only by the gateway failure event, where it is sent as the text "True" or "False".
     */
    private boolean isStandardCashierNew = false;
    /**
     * When non-null with a non-empty user name, the gateway request is skipped. It is also handed
     * to every factory-made module through setChannelData.
     */
    private PayTypeBean channelInfo = null;

    public HBAllPayManager(Activity context) {
        this.context = context;
    }

    public void setParamsExt(HashMap<String, Object> paramsExt) {
        this.mParamsExt = paramsExt;
    }

    public void setAggregateResultListener(AggregateResultListener listener) {
        this.aggregateResultListener = listener;
    }

    public void setArearCallBackListener(AgentArearCallBackListener listener) {
        this.arearCallBackListener = listener;
    }

    public void setAggregateData(AggregateData data) {
        this.aggregateData = data;
    }

    public void setStandardCashierNew(boolean standardCashierNew) {
        isStandardCashierNew = standardCashierNew;
    }

    /**
     * Returns without any listener callback when aggregateData is null. Otherwise it either pays
     * directly from channel data or waits for the gateway reply and routes it.
     */
    public void startPay() {
        if (null == aggregateData) return;
        // Stays empty when InitDataHolder has no app config.
        String systemCode = "";

        AllPayConfig config = InitDataHolder.INSTANCE.getAppConfig();
        if (null != config) {
            systemCode = config.getSystemCode();
        }

        CCbPayConfigRequest request = new CCbPayConfigRequest();
        request.setAmount(aggregateData.getAmount());
        request.setAdCode(aggregateData.getAdCode());
        request.setCityCode(aggregateData.getCityCode());
        request.setChannel(aggregateData.getChannel());
        request.setBusinessType(aggregateData.getBusinessType());
        request.setSystemCode(systemCode);
        request.setOrders(JsonUtils.toJson(aggregateData.getOrdersData()));
        request.setCombinedWith(JsonUtils.toJson(aggregateData.getCombinedWithData()));
        // The client IP is looked up from the Activity on the calling thread, before the network
        // call.
        request.setClientIP(IPUtils.getIPAddress(context));
        request.setMarketingActivityId(aggregateData.getMarketId());
        // Pay-and-grant orders send the sign success URL as the return URL and the sign fail URL
        // as the request-from URL.
        if (aggregateData.isPayAndGranted()) {
            request.setReturnUrl(SignConfigCenter.getPaySignSuccessUrl());
            request.setRequestFromUrl(SignConfigCenter.getPaySignFailUrl());
        }
        // The seller percent is sent only together with a non-empty fqNum; with an empty fqNum,
        // both are left unset.
        if (!TextUtils.isEmpty(aggregateData.getFqNum())) {
            request.setFqNum(aggregateData.getFqNum());
            request.setFqSellerPercent(aggregateData.getFqSellerPercent());
        }
        // A blank action origin falls back to "StandardCashier", so the request always carries
        // one.
        if (!EmptyUtils.isEmpty(aggregateData.getActionOrigin())) {
            request.setActionOrigin(aggregateData.getActionOrigin());
        } else {
            request.setActionOrigin("StandardCashier");
        }
        if (!EmptyUtils.isEmpty(aggregateData.getCreditModel())) {
            request.setCreditModel(aggregateData.getCreditModel());
        }
        if (!EmptyUtils.isEmpty(aggregateData.getSignChannel())) {
            request.setSignChannel(aggregateData.getSignChannel());
        }

        HashMap<String, Object> params = new HashMap<>();
        // The channel match here ignores case, while routing the gateway reply below uses exact
        // equals.
        if (PayTypeEnum.BEST_PAY.getChannelCode().equalsIgnoreCase(aggregateData.getChannel())) {
            params.put("institutionType", "MERCHANT");
            params.put("platform", "android_4.0");
            params.put("tradeType", "acquiring");
        }
        // putAll runs after the defaults, so caller keys win on a clash and add to the map
        // otherwise.
        if (mParamsExt != null) {
            params.putAll(mParamsExt);
        }
        request.setExtension(params);

        // In this path, the extension built above is replaced by the channel's own extension
        // before the request goes to module 205.
        if (isNoRequestPay()) {
            //已有渠道用户信息时，不请求支付网关，直接使用渠道扩展数据发起支付
            HashMap<String, Object> localExtension = new HashMap<>();
            PayTypeBean bean = channelInfo;
            request.setExtension(bean != null ? bean.getExtension() : localExtension);
            doWechatProgramPay(request);
            return;
        }

        // The request runs on the io scheduler and every callback below runs on the main thread,
        // so listeners may touch UI.
        HelloAllPayNetClient.INSTANCE.getService(PayComponetService.class)
                .doCCBPay(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ComponentData>() {
                    @Override
                    public void onApiSuccess(ComponentData componentData) {
                        super.onApiSuccess(componentData);
                        // A null reply ends the flow with no listener call.
                        if (null == componentData) {
                            return;
                        }

                        if (null != arearCallBackListener) {
                            arearCallBackListener.onLoadArear(componentData);
                        }

                        String channel = componentData.getChannel();

                        // Balance payments finish here: a status equal to "success" in any case
                        // means success. A null or any other status reports -1001.
                        if (PayTypeEnum.BALANCE_PAY.getChannelCode().equals(channel)) {
                            if (null != aggregateResultListener) {
                                if (null != componentData.getStatus() && componentData.getStatus().equalsIgnoreCase("success")) {
                                    aggregateResultListener.onSuccess();
                                    traceChannelResult("SUCCESS");
                                } else {
                                    aggregateResultListener.onFail(-1001, "支付失败");
                                    traceChannelResult("-1");
                                }
                            }
                        } else {
                            // Empty defaults are kept when the reply has no credential, so the
                            // channel calls below still get non-null strings.
                            String params = "";
                            String url = "";
                            String method = "";
                            CredentialData credential = componentData.getCredential();
                            if (null != credential) {
                                params = credential.getParams();
                                url = credential.getUrl();
                                method = credential.getMethod();
                            }

                            // The Alipay-family channels share one path. The credential method
                            // decides between module 2 and the sign activity.
                            if (PayTypeEnum.ALI_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.HUABEI_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.HUABEIPRE_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.ALI_NO_PWD_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.HUABEI_MONTH_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.HUABEI_AUTO_PAY.getChannelCode().equals(channel)) {//支付宝支付、花呗分期、花呗支付、花呗预授权、花呗自动扣款
                                if (!HERF.equals(method)) {
                                    loadPayModule(context, 2, params, aggregateResultListener);
                                } else {
                                    try {
                                        // resolveActivity checks whether the manifest declares
                                        // SignAndGrantActivity. If not, -1005 is reported and
                                        // nothing is launched.
                                        Intent testIntent = new Intent(context, SignAndGrantActivity.class);

                                        PackageManager packageManager = context.getPackageManager();
                                        ResolveInfo info = packageManager.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                        if (info == null) {
                                            if (null != aggregateResultListener) {
                                                aggregateResultListener.onFail(-1005, "请在注册清单文件中注册免密支付Activity");
                                            }
                                        } else {
                                            SignAndGrantActivity.openPayAndSignActivity(context, params, new SignAndGrantActivity.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    if (null != aggregateResultListener) {
                                                        aggregateResultListener.onSuccess();
                                                        traceChannelResult("SUCCESS");
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errCode, String errMsg) {
                                                    if (null != aggregateResultListener) {
                                                        aggregateResultListener.onFail(errCode, errMsg);
                                                        traceChannelResult("-1");
                                                    }
                                                }
                                            });
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        // A failed launch is only logged; the listener gets no
                                        // callback here.
                                        e.printStackTrace();
                                    }
                                }
                            } else if (PayTypeEnum.WECHAT_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.WECHAT_NO_PWD_PAY.getChannelCode().equals(channel)) {//微信支付
                                // WeChat channels use the reply's extra object serialized to JSON,
                                // not the credential params, and go to module 1.
                                String paramsJsonStr = JsonUtils.toJson(componentData.getExtra());
                                loadPayModule(context, 1, paramsJsonStr, aggregateResultListener);
                            } else if (PayTypeEnum.CCB_BANK_PAY.getChannelCode().equals(channel)) {//建行支付
                                // No order list is passed, so a -110 failure from this platform is
                                // reported as -1999.
                                startPay("CCB_PAY", null, params);
                            } else if (PayTypeEnum.CMBC_BANK_PAY.getChannelCode().equals(channel)
                                    || PayTypeEnum.CMBC_BANK_INSTALLMENT_PAY.getChannelCode().equals(channel)) {//民生支付,民生分期
                                // CMBC and CMBC installment use the four-argument overload, which
                                // builds the module directly with the URL, params and origin URL.
                                loadPayModule(context, params, url, componentData.getOriginUrl(), aggregateResultListener);
                            } else if (PayTypeEnum.BOC_BANK_PAY.getChannelCode().equals(channel)) {//中行支付
                                // The reply's orders are kept so that a -110 failure can be
                                // confirmed against the first order.
                                List<OrderInfoBean> ordersData = componentData.getOrders();
                                startPay("BOC_PAY", ordersData, params);
                            } else if (PayTypeEnum.BEST_PAY.getChannelCode().equals(channel)) {//翼支付
                                // With a HERF method, nothing is started and no listener is called
                                // for this channel.
                                if (!HERF.equals(method)) {
                                    startPay("BEST_PAY", null, params);
                                }
                            } else if (PayTypeEnum.CMB_PAY.getChannelCode().equals(channel)) {//招行
                                // CMB, like WeChat, sends the serialized extra object instead of
                                // the credential params.
                                String paramsJsonStr = JsonUtils.toJson(componentData.getExtra());
                                startPay("CMB_PAY", null, paramsJsonStr);
                            }
                        }
                    }

                    @Override
                    public void onApiFailed(int errorCode, String errorMsg) {
                        super.onApiFailed(errorCode, errorMsg);
                        // Tracking is wrapped so an analytics error cannot stop onFail from being
                        // delivered.
                        try {
                            PageViewEvent pageViewEvent = new PageViewEvent("platform", "PaymentError");
                            pageViewEvent.putBusinessInfo("isStandardCashierNew", isStandardCashierNew ? "True" : "False");
                            pageViewEvent.putBusinessInfo("ApiName", "com.alphapay.paymentOrder.pay");
                            pageViewEvent.putBusinessInfo("ErrorCode", String.valueOf(errorCode));
                            pageViewEvent.putBusinessInfo("ErrorMsg", errorMsg);
                            // Only the first order's id and guid are reported; an empty or null
                            // order list skips both fields.
                            if (aggregateData.getOrdersData() != null && !aggregateData.getOrdersData().isEmpty()) {
                                pageViewEvent.putBusinessInfo("business_trade_no", aggregateData.getOrdersData().get(0).getOrderId());
                                pageViewEvent.putBusinessInfo("order_voucher_no", aggregateData.getOrdersData().get(0).getGuid());
                            }
                            HiUBT.getInstance().trackEvent(pageViewEvent);
                        } catch (Exception ignored) {
                        }
                        if (null != aggregateResultListener) {
                            aggregateResultListener.onFail(errorCode, errorMsg);
                        }
                    }

                    // An expired or missing login maps to -1002.
                    @Override
                    public void notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid();
                        if (null != aggregateResultListener) {
                            aggregateResultListener.onFail(-1002, "用户未登录");
                        }
                    }
                });
    }

    /**
     * Starts a third-party platform chosen by the type string, with params stored under
     * "preOrderInfo". If no platform exists for the type, nothing happens and no listener is
     * called.
     */
    private void startPay(String type, List<OrderInfoBean> relatedOrder, String params) {
        Bundle bundle = new Bundle();
        bundle.putString("preOrderInfo", params);

        BasePayPlatform platform = HelloThirdPartyPay.getPlatform(context, type);
        if (null != platform) {
            // Each raw channel status code from the platform is forwarded to analytics as it
            // arrives.
            platform.setChannelResultListener(new PayChannelResultListener() {
                @Override
                public void onResult(String channelStatusCode) {
                    traceChannelResult(channelStatusCode);
                }
            });

            platform.startPay(context, bundle, new PayListener<String>() {
                @Override
                public void onSuccess(String message) {
                    // Unlike the Alipay sign path, platform success here does not itself call
                    // traceChannelResult.
                    if (null != aggregateResultListener) {
                        aggregateResultListener.onSuccess();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    //中行支付结果状态码：-110，需要再次调用订单接口
                    if (code == -110 && type.equals("BOC_PAY")) {
                        // On BOC -110 with no usable first order, the flow ends with -1003 and an
                        // empty message instead of a confirmation call.
                        if (EmptyUtils.isEmpty(relatedOrder) || relatedOrder.get(0) == null) {
                            if (null != aggregateResultListener) {
                                aggregateResultListener.onFail(-1003, "");
                            }
                            return;
                        }
                        bocCheckOrderStatus(relatedOrder);
                    } else {
                        // Any other failure, including -110 from a platform other than BOC,
                        // becomes -1999 with the platform's message.
                        if (null != aggregateResultListener) {
                            aggregateResultListener.onFail(-1999, message);
                        }
                    }
                }
            });
        }
    }

    //中行支付结果确认
    private void bocCheckOrderStatus(List<OrderInfoBean> relatedOrder) {
        // Only the first related order is confirmed; the caller has already checked that it is
        // non-null.
        OrderInfoBean bean = relatedOrder.get(0);
        BOCPayConfigRequest request = new BOCPayConfigRequest();
        request.setGuid(bean.getGuid());
        request.setOrderId(bean.getOrderId());
        request.setBusinessType(bean.getBusinessType());
        HelloAllPayNetClient.INSTANCE.getService(PayComponetService.class)
                .checkBOCPay(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BocPayResultBean>() {
                    @Override
                    public void onApiSuccess(BocPayResultBean bocPayResultBean) {
                        super.onApiSuccess(bocPayResultBean);
                        // A payStatus of 1 means paid. Any other value reports -1001, since the
                        // result may still be pending.
                        if (bocPayResultBean.getPayStatus() == 1) {
                            //支付完成
                            if (null != aggregateResultListener) {
                                aggregateResultListener.onSuccess();
                            }
                        } else {
                            if (null != aggregateResultListener) {
                                aggregateResultListener.onFail(-1001, "支付结果确认中，如已支付请勿重试");
                            }
                        }
                    }

                    @Override
                    public void onApiFailed(int errorCode, String errorMsg) {
                        super.onApiFailed(errorCode, errorMsg);
                        // A failed confirmation passes the server's code and message through
                        // unchanged.
                        if (null != aggregateResultListener) {
                            aggregateResultListener.onFail(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Blanks six request fields, then serializes the whole request, including the channel
     * extension set by startPay, and hands the JSON to module 205.
     */
    private void doWechatProgramPay(CCbPayConfigRequest request) {
        request.setActionOrigin("");
        request.setCurrentSdkOS("");
        request.setAction("");
        request.setToken("");
        request.setTicket("");
        request.setVersion("");
        String jsonData = JsonUtils.toJson(request);
        loadPayModule(context, 205, jsonData, aggregateResultListener);
    }

    /**
     * True only when channel data is set and its user name is non-empty; an empty string counts as
     * absent.
     */
    private boolean isNoRequestPay() {
        return null != channelInfo && !TextUtils.isEmpty(channelInfo.getUserName());
    }

    /**
     * Reads aggregateData without a null check. It is reached only from flows that start after the
     * public startPay has checked it. Any exception while tracking is swallowed.
     */
    private void traceChannelResult(String channelStatusCode) {
        try {
            PageViewEvent pageViewEvent = new PageViewEvent("platform", "PaymentResult");
            pageViewEvent.putBusinessInfo("fund_channels", aggregateData.getChannel());
            pageViewEvent.putBusinessInfo("PayStatusCode", String.valueOf(channelStatusCode));
            if (aggregateData.getOrdersData() != null && !aggregateData.getOrdersData().isEmpty()) {
                pageViewEvent.putBusinessInfo("business_trade_no", aggregateData.getOrdersData().get(0).getOrderId());
                pageViewEvent.putBusinessInfo("order_voucher_no", aggregateData.getOrdersData().get(0).getGuid());
            }
            HiUBT.getInstance().trackEvent(pageViewEvent);
        } catch (Exception ignored) {
        }
    }


    /**
     * Picks a module by numeric type from the factory. An unknown type returns null, and the
     * method then exits with no listener callback. The params, channel data and both listeners are
     * all set before doPay.
     */
    private void loadPayModule(Activity context, int type, String params, AggregateResultListener listener) {
        BaseIPayCoreModule module = HBAllPayModuleFactory.getPayCoreModule(type, context);
        if (null == module) return;
        module.setParams(params);
        module.setChannelData(channelInfo);

        module.setListener(new IAllPayListener() {
            @Override
            public void onSuccess(String message) {
                if (null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (null != listener) {
                    // The module's own failure code is dropped; the caller always sees -1999 with
                    // the module's message.
                    listener.onFail(-1999, message);
                }
            }
        });
        module.setChannelResultListener(new IChannelResultListener() {
            @Override
            public void onResult(String channelStatusCode) {
                traceChannelResult(channelStatusCode);
            }
        });

        module.doPay();
    }

    /**
     * Builds the CMBC module directly instead of through the factory, so channelInfo is not passed
     * to it. The result mapping is the same as in the numeric overload.
     */
    private void loadPayModule(Activity context, String params, String url, String originUrl, AggregateResultListener listener) {
        HBCMBCIPayCoreModule module = new HBCMBCIPayCoreModule(context);
        module.setParams(url, params, originUrl);
        module.setListener(new IAllPayListener() {
            @Override
            public void onSuccess(String message) {
                if (null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (null != listener) {
                    listener.onFail(-1999, message);
                }
            }
        });
        module.setChannelResultListener(new IChannelResultListener() {
            @Override
            public void onResult(String channelStatusCode) {
                traceChannelResult(channelStatusCode);
            }
        });

        module.doPay();
    }

    /**
     * Must be set before startPay for the direct path to apply, and before any module is loaded
     * for the data to reach it.
     */
    public void setChannelData(PayTypeBean channelData) {
        this.channelInfo = channelData;
    }

}
