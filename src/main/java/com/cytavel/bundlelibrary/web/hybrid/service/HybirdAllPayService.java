/*
 * Exposes payment actions to web pages under the hybrid service name "allpay". Each annotated
 * method reads the JsCallProto's JSON model and parses it into a payment-library bean, then passes
 * that bean to a HelloAllPay call together with a listener. The listener reports the result to the
 * page through getJsCallbackHandler, using the call's callbackId: success sends an empty payload,
 * and failure sends a JSON object holding errorCode plus a message. Four of the six entry points
 * first check login; if the user is not logged in, they open a login flow and send no callback at
 * all.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.carkey.hybrid.BaseHybridService;
import com.carkey.hybrid.JsCallProto;
import com.carkey.hybrid.host.HybridHost;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.allpay.HelloAllPay;
import com.cytavel.allpay.freeze.FreezeModel;
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener;
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel;
import com.cytavel.allpay.paycomponent.model.entity.PayWithSignModelV2;
import com.cytavel.allpay.sign.OnSignResultListener;
import com.cytavel.allpay.sign.model.entity.SignContractBean;
import com.cytavel.allpay.sign.model.entity.UnSignContractBean;
import com.cytavel.allpay.utils.IPUtils;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.web.hybrid.model.AllPayModel;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.platform.service.account.IAccountService;
import com.cytavel.publicbundle.utils.JsonUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.ui.app.dialog.HMUILoadingDialog;
import com.cytavel.ui.widget.HMUIToast;

import org.json.JSONException;
import org.json.JSONObject;

@HybridService(name = "allpay")
public class HybirdAllPayService extends BaseHybridService {


    /**
     * Assigned in onCreate, so it is null until the host creates the service. arousePayDeskModule,
     * payGetDeviceClientIP and the unsign broadcast use this field, while the other methods call
     * getActivity() each time.
     */
    private Activity activity;

    @Override
    protected void onCreate(HybridHost host) {
        super.onCreate(host);
        // Runs after super.onCreate, presumably so that getActivity() can return the host's
        // activity.
        activity = getActivity();
    }

    /**
     * 唤起收银台
     */
    @HybridMethod
    public void arousePayDeskModule(JsCallProto callProto){
        try {
            // A null or empty stored token counts as logged out. The user is routed to the login
            // page and the JavaScript call gets neither success nor failure.
            if (TextUtils.isEmpty(DBAccessor.getInstance().getUserDBAccessor().getToken())){
                HelloRouter.navigate(activity,"cytavel://cytavel.com/user/login");
                return;
            }
            String model = callProto.getModel();
            String callbackId = callProto.getCallbackId();
            // Building a JSONObject first makes malformed input throw JSONException, which the
            // outer catch only prints, so no callback is sent. The same JSON is then mapped twice:
            // once into AllPayModel to read its pay list, and once into AllPayCoreModel, which
            // receives that list as its order info.
            JSONObject modelJson = new JSONObject(model);
            AllPayModel allPayModel = JsonUtils.fromJson(modelJson.toString(), AllPayModel.class);
            AllPayCoreModel coreModel = JsonUtils.fromJson(modelJson.toString(), AllPayCoreModel.class);
            coreModel.setOrderInfoBean(allPayModel.getPayList());
            HelloAllPay.createAllPay(activity,coreModel, new AggregateResultListener() {
                @Override
                public void onSuccess() {
                    getJsCallbackHandler().callbackOk("",callbackId);
                }

                @Override
                public void onFail(int code, String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errorCode",code);
                        // Failure code -10001 has its message replaced with the localized
                        // network-failure text; every other code passes the library's message
                        // through unchanged.
                        if (code == -10001){
                            msg = activity.getString(R.string.net_fail_try_again_later);
                        }
                        getJsCallbackHandler().callbackFail(jsonObject,msg,callbackId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取手机ip
     */
    @HybridMethod
    public void payGetDeviceClientIP(JsCallProto jsCallProto){
        String callbackId = jsCallProto.getCallbackId();
        // The address is read synchronously from the device and returned as {"clientIP": ...}. An
        // exception while building or sending the reply is printed and no callback goes out.
        String iPAddress = IPUtils.getIPAddress(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientIP",iPAddress);
            getJsCallbackHandler().callbackOk(jsonObject,callbackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 签约
     */
    @HybridMethod
    public void signWithoutPasswordContract(JsCallProto callProto) {
        IAccountService service = HelloRouter.getService(IAccountService.class);
        // If the router returns no account service, the login check is skipped entirely and the
        // request goes ahead.
        if (service != null && !service.isLogin()) {
            service.startLogin(getActivity());
            return;
        }

        try {
            String model = callProto.getModel();
            String callbackId = callProto.getCallbackId();
            // Any exception from parsing or from starting the signing call is caught with an empty
            // handler, so the page receives no callback in that case.
            SignContractBean signContractBean = JsonUtils.fromJson(model,SignContractBean.class);
            HelloAllPay.signContractWithoutPassword(
                    getActivity(),
                    signContractBean,
                    new OnSignResultListener() {
                        @Override
                        public void onSuccess() {
                            // Success carries no data; the page only learns that signing
                            // completed.
                            getJsCallbackHandler().callbackOk("", callbackId);
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("errorCode", code);
                                // Unlike the pay desk path, the failure message is passed through
                                // unchanged for every code.
                                getJsCallbackHandler().callbackFail(json, errorMsg, callbackId);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {

        }
    }

    /**
     * 解约
     */
    @HybridMethod
    public void unSignWithoutPasswordContract(JsCallProto callProto) {
        // Unlike the other contract and payment methods, unsigning performs no login check before
        // calling the library.
        try {
            String model = callProto.getModel();
            String callbackId = callProto.getCallbackId();
            UnSignContractBean unSignContractBean = JsonUtils.fromJson(model, UnSignContractBean.class);
            // A loading dialog with an empty tip is shown before the request starts. It can be
            // dismissed by the back key or an outside touch, and both listener branches dismiss it
            // when the activity is still alive.
            HMUILoadingDialog.Builder builder = new HMUILoadingDialog.Builder(getActivity());
            builder.withTipWord("");
            HMUILoadingDialog loadingDialog = builder.create();
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            HelloAllPay.unSignContractWithoutPassword(
                    getActivity(),
                    unSignContractBean,
                    new OnSignResultListener() {
                        @Override
                        public void onSuccess() {
                            // If the host activity is finishing or destroyed, the method returns
                            // before dismissing the dialog, showing the toast, broadcasting or
                            // calling back, so the page gets no result.
                            if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            HMUIToast.toast(getActivity(), "已关闭免密支付");
                            // A local broadcast with action "com.cytavel.sign.withhold", the
                            // contract's scene type, and status 0 lets in-app receivers know that
                            // password-free payment was closed for that scene. It uses the cached
                            // activity as the context.
                            Intent intent = new Intent("com.cytavel.sign.withhold");
                            intent.putExtra("type", unSignContractBean.getSceneType());
                            intent.putExtra("status", 0);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            getJsCallbackHandler().callbackOk("", callbackId);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            try {
                                // The same liveness check as in onSuccess. When it fails, the
                                // error code is not reported and the dialog is left as it is.
                                if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                                    return;
                                }
                                loadingDialog.dismiss();
                                JSONObject json = new JSONObject();
                                json.put("errorCode", code);
                                getJsCallbackHandler().callbackFail(json, msg, callbackId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
        }

    }

    /**
     * 签约支付
     */
    @HybridMethod
    public void payWithSign(JsCallProto callProto) {
        // Same login gate as signWithoutPasswordContract: a missing account service lets the call
        // through, and a logged-out user is sent to login with no callback.
        IAccountService service = HelloRouter.getService(IAccountService.class);
        if (service != null && !service.isLogin()) {
            service.startLogin(getActivity());
            return;
        }

        try {
            String model = callProto.getModel();
            String callbackId = callProto.getCallbackId();
            // The model is mapped directly from the raw string into PayWithSignModelV2. Parse
            // errors land in the empty catch below and no callback is sent.
            PayWithSignModelV2 payWithSignModelV2 = JsonUtils.fromJson(model, PayWithSignModelV2.class);
            HelloAllPay.payWithSign(
                    getActivity(),
                    payWithSignModelV2,
                    new AggregateResultListener () {
                        @Override
                        public void onSuccess() {
                            getJsCallbackHandler().callbackOk("", callbackId);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("errorCode", code);
                                // Failures report the library's code under errorCode and its
                                // message as is.
                                getJsCallbackHandler().callbackFail(json, msg, callbackId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {

        }
    }

    /**
     * Forwards a FreezeModel parsed from the page to HelloAllPay.preAuthFreeze. It uses the same
     * login gate, exception handling and success/failure callback shape as payWithSign.
     */
    @HybridMethod
    public void preAuthFreeze(JsCallProto callProto) {
        IAccountService service = HelloRouter.getService(IAccountService.class);
        if (service != null && !service.isLogin()) {
            service.startLogin(getActivity());
            return;
        }

        try {
            String model = callProto.getModel();
            String callbackId = callProto.getCallbackId();
            // A parse failure here is caught by the empty handler below, so the page receives
            // neither success nor failure.
            FreezeModel freezeModel = JsonUtils.fromJson(model, FreezeModel.class);
            HelloAllPay.preAuthFreeze(
                    getActivity(),
                    freezeModel,
                    new AggregateResultListener () {
                        @Override
                        public void onSuccess() {
                            getJsCallbackHandler().callbackOk("", callbackId);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("errorCode", code);
                                // The code goes into the JSON payload and the message is the
                                // library's own; -10001 is not translated here as it is for the
                                // pay desk.
                                getJsCallbackHandler().callbackFail(json, msg, callbackId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {

        }
    }
}
