/*
 * Drives a real-name verification screen: it checks the entered name and ID number, then submits
 * them to one of three server checks chosen by openType. If the standard check answers code 2018,
 * or the rename check answers 2019, it fetches face-auth info, runs the FaceAuth SDK, and confirms
 * the result with the server. On success it reports the outcome through local broadcasts, the
 * callback registry, the router and CertAuthCallbackInstance, then finishes the verification
 * stack; failures broadcast status 2 and show an alert or a result page. initData must run before
 * onAutonymSubmit, which stores the name that the later face-auth and confirm steps reuse.
 */
package com.cytavel.userbundle.business.autonym.system.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.facebundle.FaceAuth;
import com.cytavel.facebundle.IFaceAuth;
import com.cytavel.facebundle.model.AuthSuccessData;
import com.cytavel.facebundle.model.FaceAuthConfig;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.ClickButtonEvent;
import com.cytavel.majia.R;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.utils.EmptyUtils;
import com.cytavel.publicbundle.utils.UUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.userbundle.account.model.AliService;
import com.cytavel.userbundle.account.model.api.AutonymAction;
import com.cytavel.userbundle.account.model.api.AutonymRenameAction;
import com.cytavel.userbundle.account.model.api.NewAutonymAction;
import com.cytavel.userbundle.business.autonym.AutonymStackManager;
import com.cytavel.userbundle.business.autonym.person.AutonymPersonActivity;
import com.cytavel.userbundle.business.autonym.result.AutonymResultActivity;
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity;
import com.cytavel.userbundle.business.autonym.system.model.api.ConfirmAutonymAuthAction;
import com.cytavel.userbundle.business.autonym.system.model.api.RenameConfirmAutonymAuthAction;
import com.cytavel.userbundle.business.autonym.utils.AutonymUtil;
import com.cytavel.userbundle.business.login.model.api.UserFaceAuthInfoNeedLoginAction;
import com.cytavel.userbundle.business.login.model.entity.LoginFaceAuthInfo;
import com.cytavel.userbundle.hybrid.CertAuthCallbackInstance;
import com.cytavel.userbundle.net.UserNetClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AutonymPresenterImpl extends AbstractMustLoginPresenter implements AutonymPresenter {
    private AutonymPresenter.View view;
    private String name, originalName, desUrl, source, personalId;
    private Boolean showPlatformHint;
    /**
     * 阿里人脸做rpc认证返回的resultCode
     */
    private final int REQUEST_FACE_AUTH_CODE = 2018;
    /**
     * Failure code from the rename check that switches the rename flow to face verification, just
     * as REQUEST_FACE_AUTH_CODE does for the standard check.
     */
    private final int REQUEST_FACE_AUTH_CODE_NEW = 2019;
    /**
     * 实名认证人脸请求scene
     */
    private final String REQUEST_FACE_AUTH_AUTONYM_SCENE = "3";
    /**
     * 改名认证请求scene
     */
    private final String REQUEST_RENAME_FACE_AUTH_AUTONYM_SCENE = "4";
    /**
     * Chooses the flow: OPEN_TYPE_OLD uses oldSysCheck, OPEN_TYPE_RENAME uses autonymRename with
     * rename confirmation, and any other value uses sysCheck; OPEN_TYPE_NOTIFY also adds a result
     * broadcast on success.
     */
    private int openType;
    /**
     * When true the page is treated as a repeat verification, and a successful check sends the
     * change broadcast carrying the new name.
     */
    private boolean isCertStatus;
    /**
     * Serves as the extra key of every status broadcast and as the key handed to AutonymUtil for
     * results, transfer and removal.
     */
    private String callbackKey;
    /**
     * Read from the config center in initDynamicConfig; when true and the context is an Activity,
     * the manual flow opens for a result.
     */
    private boolean isIntercept = false;

    public AutonymPresenterImpl(Context context, AutonymPresenter.View view){
        super(context, view);
        this.view = view;
    }

    @Override
    public void initData(int openType, boolean isCertStatus, String callbackKey, String realName,String id,String desUrl,String source,Boolean showPlatformHint){
        this.isCertStatus = isCertStatus;
        this.openType = openType;
        this.callbackKey = callbackKey;
        this.originalName = realName;
        this.personalId = id;
        this.desUrl = desUrl;
        this.source = source;
        this.showPlatformHint = showPlatformHint;
        // A first verification is shown when the user is not yet certified.
        view.setFirstAutonym(!isCertStatus);
        if (openType == AutonymFastActivity.OPEN_TYPE_RENAME) {
            view.showOriginalInfo(realName, id);
        }
        if(openType==AutonymFastActivity.OPEN_TYPE_OLD){
            view.showOldCheckMode();
        }
        initDynamicConfig();
    }

    /**
     * The local variable shadows the field, so only the null check decides whether the config
     * value replaces the default false.
     */
    private void initDynamicConfig(){
        Boolean isIntercept = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
                .getValue("id_card_interception", Boolean.valueOf(false));
        if (isIntercept != null){
            this.isIntercept = isIntercept;
        }
    }


    /**
     * 实名认证按钮
     */
    @Override
    public void onAutonymSubmit(String name,String carNo){
        if (TextUtils.isEmpty(name)){
            view.showError(getString(R.string.autonym_name_empty));
            return;
        }
        if (TextUtils.isEmpty(carNo) ){
            view.showError(getString(R.string.autonym_carno_empty));
            return;
        }
        // Only rename mode skips the ID number format check; there the number just has to be
        // non-empty.
        if (openType != AutonymFastActivity.OPEN_TYPE_RENAME && !UUtils.isIdCard(carNo)){
            view.showError(getString(R.string.autonym_carno_error));
            return;
        }
        // Kept for the face-auth request, the confirm request and the change broadcast that follow
        // asynchronously.
        this.name = name;

        view.showLoading();
        if(openType==AutonymFastActivity.OPEN_TYPE_OLD){
            // This branch runs only when openType is OPEN_TYPE_OLD, so the flag passed to
            // AutonymAction is always true. Failure here only broadcasts status 2 and does not go
            // through onFailed.
            UserNetClient.INSTANCE.getService(AliService.class)
                    .oldSysCheck(new AutonymAction(name,carNo,source,openType==AutonymFastActivity.OPEN_TYPE_OLD?true:false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<Object>(this){
                        @Override
                        public void onApiFailed(int apiCode, String message) {
                            super.onApiFailed(apiCode, message);
                            onAutonymFailure();
                        }

                        @Override
                        public void onApiSuccess(Object obj) {
                            super.onApiSuccess(obj);
                            onAutonymSuccess();
                        }
                    });
        } else {
            Observable observable;
            ApiObserver<Object> apiObserver;
            if (openType == AutonymFastActivity.OPEN_TYPE_RENAME) {
                observable = UserNetClient.INSTANCE.getService(AliService.class)
                        .autonymRename(new AutonymRenameAction(name)).observeOn(AndroidSchedulers.mainThread());
                apiObserver = new ApiObserver<Object>(this) {
                    @Override
                    public void onApiSuccess(Object obj) {
                        super.onApiSuccess(obj);
                        onAutonymSuccess();
                    }

                    @Override
                    public void onApiFailed(int apiCode, String message) {
                        // super.onApiFailed is not called, so every failure code is handled here:
                        // 2019 starts rename face auth and anything else goes to onFailed.
                        if (apiCode == REQUEST_FACE_AUTH_CODE_NEW) {
                            requestRenameFaceAuth(carNo);
                        } else {
                            AutonymPresenterImpl.this.onFailed(apiCode, message);
                        }
                    }
                };
            } else {
                observable = UserNetClient.INSTANCE.getService(AliService.class)
                        .sysCheck(new NewAutonymAction(name, carNo, source)).observeOn(AndroidSchedulers.mainThread());
                apiObserver = new ApiObserver<Object>(this) {
                    @Override
                    public void onApiSuccess(Object obj) {
                        super.onApiSuccess(obj);
                        onAutonymSuccess();
                        ClickButtonEvent event = new ClickButtonEvent("usr", "usr_complete_idCard", "usr_certification_idCard_succ");
                        HiUBT.getInstance().track(event);
                    }

                    @Override
                    public void onApiFailed(int apiCode, String message) {
                        // Code 2018 moves on to face verification instead of failing. Other codes
                        // show the failure, report status 2 to CertAuthCallbackInstance and track
                        // a failure event.
                        if (apiCode == REQUEST_FACE_AUTH_CODE) {
                            requestFaceAuth(carNo);
                        } else {
                            AutonymPresenterImpl.this.onFailed(apiCode, message);
                            CertAuthCallbackInstance.getInstance().setCertStatus(2);
                            CertAuthCallbackInstance.getInstance().invoke();
                            ClickButtonEvent event = new ClickButtonEvent("usr", "usr_complete_idCard", "usr_certification_idCard_failure");
                            HiUBT.getInstance().track(event);
                        }
                    }
                };
            }
            observable.subscribe(apiObserver);
        }

    }

    /**
     * 转入实名认证
     */
    @Override
    public void onPersonAutonym() {
        // The four branches differ in two ways: whether the screen opens for a result, and whether
        // callbackKey is passed on. startWithCallback receives neither the original name nor the
        // ID.
        if (isIntercept && context instanceof Activity){
            if (EmptyUtils.isEmpty(callbackKey)){
                AutonymPersonActivity.startForResult((Activity) context,openType, originalName, personalId,desUrl,source);
                // With no callbackKey there is nothing to transfer, so the method returns before
                // transferCallback.
                return;
            }else{
                AutonymPersonActivity.startForResultWithCallback((Activity) context,openType, originalName, personalId,desUrl,source,callbackKey);
            }
        }else{
            if (EmptyUtils.isEmpty(callbackKey)){
                AutonymPersonActivity.start(context,openType, originalName,personalId,desUrl,source);
                return;
            }else{
                AutonymPersonActivity.startWithCallback(context,openType,callbackKey,desUrl,source);
            }
        }
        // Reached only when callbackKey is non-empty, after the manual page was started with it.
        AutonymUtil.transferCallback(callbackKey);
    }

    private void onAutonymSuccess(){
        view.hideLoading();
        showSuccessActivity(name);
    }

    private void requestFaceAuth(final String userNo) {
        // Asks for SDK auth info using the stored name, the saved login token, the ID number and
        // scene "3".
        UserNetClient.INSTANCE.getService(AliService.class)
                .getUserFaceAuthInfo(new UserFaceAuthInfoNeedLoginAction(name, DBAccessor.getInstance().getUserInfoAccessor().getToken(), userNo, REQUEST_FACE_AUTH_AUTONYM_SCENE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginFaceAuthInfo>(this) {
                    @Override
                    public void onApiSuccess(LoginFaceAuthInfo info) {
                        super.onApiSuccess(info);
                        // Loading is hidden before the SDK shows its own UI; confirmAutonym shows
                        // it again afterwards.
                        AutonymPresenterImpl.this.hideLoadingView();
                        startFaceAuth(info, userNo);
                    }
                });
    }

    private void requestRenameFaceAuth(final String userNo) {
        // Rename sends no ID number and uses scene "4"; userNo is still forwarded, but rename
        // confirmation does not use it.
        UserNetClient.INSTANCE.getService(AliService.class)
                .getUserFaceAuthInfo(new UserFaceAuthInfoNeedLoginAction(name, DBAccessor.getInstance().getUserInfoAccessor().getToken(), null, REQUEST_RENAME_FACE_AUTH_AUTONYM_SCENE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginFaceAuthInfo>(this) {
                    @Override
                    public void onApiSuccess(LoginFaceAuthInfo info) {
                        super.onApiSuccess(info);
                        AutonymPresenterImpl.this.hideLoadingView();
                        startFaceAuth(info, userNo);
                    }
                });
    }

    private void startFaceAuth(final LoginFaceAuthInfo info, final String userNo) {
        // The listener runs after the SDK finishes, possibly after onDestroy, so both callbacks
        // return early once view has been nulled.
        FaceAuth.INSTANCE.start(new FaceAuthConfig(context, info.getAuthInfo()), new IFaceAuth.OnAuthListener() {

            @Override
            public void onAuthFailed(String errCode, String errString) {
                if (AutonymPresenterImpl.this.view == null)
                    return;
                // Shows the SDK's error text, or the generic failure string when it is empty, then
                // broadcasts failure.
                AutonymPresenterImpl.this.view.showMessage(EmptyUtils.isEmpty(errString) ? AutonymPresenterImpl.this.getString(R.string.autonym_failed) : errString);
                onAutonymFailure();
            }

            @Override
            public void onAuthSuccess(AuthSuccessData successInfo) {
                if (AutonymPresenterImpl.this.view == null)
                    return;
                // The face order id from the earlier info request is what the server confirms, not
                // the SDK's success data.
                confirmAutonym(info.getFaceOrderId(),userNo);
            }
        });
    }

    private void onAutonymFailure() {
        // Skips the status broadcast once the screen is finishing.
        if (context != null && !((Activity)context).isFinishing()) {
            sendCertStatusBroadcast(context, callbackKey, 2);
        }
    }

    private void confirmAutonym(String faceAuthFlowId, String userNo) {
        Observable observable;
        view.showLoading();
        ApiObserver<Object> apiObserver;
        // Rename confirms with the flow id and the new name, while the other modes also send the
        // ID number. Only success is overridden, so confirm failures use ApiObserver's default
        // handling.
        if (openType == AutonymFastActivity.OPEN_TYPE_RENAME) {
            observable = UserNetClient.INSTANCE.getService(AliService.class).renameConfirmSysCheck(new RenameConfirmAutonymAuthAction(faceAuthFlowId, name)).observeOn(AndroidSchedulers.mainThread());
            apiObserver = new ApiObserver<Object>(this) {
                @Override
                public void onApiSuccess(Object obj) {
                    super.onApiSuccess(obj);
                    onAutonymSuccess();
                }
            };
        } else {
            observable = UserNetClient.INSTANCE.getService(AliService.class).confirmSysCheck(new ConfirmAutonymAuthAction(faceAuthFlowId, userNo, name)).observeOn(AndroidSchedulers.mainThread());
            apiObserver = new ApiObserver<Object>(this) {
                @Override
                public void onApiSuccess(Object obj) {
                    super.onApiSuccess(obj);
                    onAutonymSuccess();
                }
            };
        }
        observable.subscribe(apiObserver);
    }

    /**
     * Every success path ends here. It sends broadcasts, delivers the result with AutonymUtil,
     * routes to desUrl and notifies CertAuthCallbackInstance, and finishAll runs only after all
     * the steps that use context.
     */
    private void showSuccessActivity(String name){
        // This extra broadcast with autonymResult 1 goes only to callers that opened the page in
        // notify mode.
        if (openType == AutonymFastActivity.OPEN_TYPE_NOTIFY){
            Intent intent = new Intent("com.cytavel.userbundle.autonym.result");
            intent.putExtra("autonymResult",1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if(isCertStatus){
            Intent intent = new Intent("com.cytavel.autonym.change");
            intent.putExtra("realName",name);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        // Status 0 marks success, where the failure paths of this class send 2.
        sendCertStatusBroadcast(context, callbackKey, 0);
        if(showPlatformHint){
            view.showMessage(context.getString(R.string.user_str_autonym_success));
        }
        AutonymUtil.sendResult(callbackKey,0,1);
        if(EmptyUtils.isNotEmpty(desUrl)){
            // Success routes on with certStatus 0; the failure alert routes to the same desUrl
            // with certStatus 2.
            HelloRouter.build(context, desUrl).putExtra("certStatus", 0).start();
        }
        CertAuthCallbackInstance.getInstance().setCertStatus(0);
        CertAuthCallbackInstance.getInstance().invoke();
        AutonymStackManager.getInstance().finishAll();
    }

    @Override
    public void onFailed(int apiCode, String msg) {
        if (view == null) {
            return;
        }
        if(context != null && !((Activity)context).isFinishing() ) {
            sendCertStatusBroadcast(context, callbackKey, 2);
        }
        view.hideLoading();
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.autonym_error);
        }
        // For this code, opens the result page with the limit-reached message and closes this
        // page, instead of showing an alert.
        if (apiCode == 2017) {//证件号码修改次数超限
            AutonymResultActivity.start(context,3,isCertStatus?1:0, false, false,
                    context.getString(R.string.autonym_failed), context.getString(R.string.autonym_result_fail_idcard_limited),apiCode);
            view.closePage();
        } else{
            // The alert's action opens desUrl with failure status 2, when a destination was given.
            view.showAlert(1, null, msg, getString(R.string.know), null, () -> {
                if (context != null && EmptyUtils.isNotEmpty(desUrl)) {
                    HelloRouter.build(context, desUrl).putExtra("certStatus", 2).start();
                }
            }, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With view nulled, later SDK callbacks and onFailed return without touching the UI.
        view = null;
        AutonymUtil.removeCallback(callbackKey);
    }

    /**
     * The extra's name is callbackKey itself, so a receiver reads its status under the key it
     * registered, for example 0 after success or 2 after failure.
     */
    public void sendCertStatusBroadcast(Context context, String callbackKey, int certStatus) {
        Intent intent = new Intent("com.cytavel.userbundle.autonym.completed");
        intent.putExtra(callbackKey, certStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
