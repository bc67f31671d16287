/*
 * Exposes user-module actions to web pages through a hybrid bridge. Each @HybridMethod receives a
 * JsCallProto whose model is a JSON string, works against the current activity, and answers
 * through the JS callback handler using the call's callback id. Login data flows out through
 * getTokenAndKey and in through user_setUserInfo, which saves it and sends local broadcasts.
 * Certification, logout and account-deletion flows are handed to other components, and the reply
 * comes later through the shared CertAuthCallbackInstance, a logout callback or the deletion stack
 * manager. The read helpers turn missing or mistyped JSON fields into defaults.
 */
package com.cytavel.userbundle.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.carkey.hybrid.BaseHybridService;
import com.carkey.hybrid.JsCallProto;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.EmptyUtils;
import com.cytavel.publicbundle.utils.JsonUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.ui.widget.HMUIToast;
import com.cytavel.user.service.IUserModuleService;
import com.cytavel.user.service.UserServiceManager;
import com.cytavel.user.service.services.alipayauth.IAliPayAuthService;
import com.cytavel.user.service.services.alipayauth.model.AuthInfo;
import com.cytavel.user.service.services.alipayauth.model.CertScope;
import com.cytavel.user.service.services.localcity.ILocalCityInfoService;
import com.cytavel.user.service.services.localcity.model.LocalCityInfo;
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity;
import com.cytavel.userbundle.business.autonym.system.shortcut.AlipayAutonym;
import com.cytavel.userbundle.business.cs.CSEntryManager;
import com.cytavel.userbundle.business.cs.CSEntryTracker;
import com.cytavel.userbundle.business.cs.model.CSEntry;
import com.cytavel.userbundle.business.deleteaccount.rule.OfflineDeleteAccountRuleActivity;
import com.cytavel.userbundle.business.deleteaccount.utils.OfflineDeleteAccountRuleStackManager;
import com.cytavel.userbundle.business.login.LoginActivity;
import com.cytavel.userbundle.business.login.model.entity.LoginInfo;
import com.cytavel.userbundle.business.order.WaitPayOrderUtils;
import com.cytavel.userbundle.business.setting.SettingService;
import com.cytavel.userbundle.business.setting.model.api.UserLogoutAction;
import com.cytavel.userbundle.business.unreadmessage.MessageReposity;
import com.cytavel.userbundle.config.UserCacheConfig;
import com.cytavel.userbundle.net.UserNetClient;
import com.cytavel.userbundle.utils.UserUtils;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户模块service
 */
@HybridService(name = "business/user")
public class UserHybridService extends BaseHybridService
{
    /**
     * Returns the named int, or the default when getInt throws JSONException because the key is
     * missing or the value cannot be read as a number.
     */
    private int readInt(JSONObject jsonObject, String name, int defeaultVal)
    {
        try
        {
            return jsonObject.getInt(name);
        } catch (JSONException e)
        {
            return defeaultVal;
        }
    }

    /**
     * Falls back to the default only when getString throws, for example when the key is absent.
     */
    private String readString(JSONObject jsonObject, String name, String defeaultVal)
    {
        try
        {
            return jsonObject.getString(name);
        } catch (JSONException e)
        {
            return defeaultVal;
        }
    }

    /**
     * Returns the default when the key is missing or its value cannot be read as a boolean.
     */
    private boolean readBoolean(JSONObject jsonObject, String name, boolean defeaultVal)
    {
        try
        {
            return jsonObject.getBoolean(name);
        } catch (JSONException e)
        {
            return defeaultVal;
        }
    }

    /**
     * Reads the cert options with defaults: scope and desUrl empty, isCertStatus false, openType
     * 1001, showQueryAccount true. It then starts the Alipay flow; the page is answered later by
     * callbackCertInfo, not by this method.
     */
    @HybridMethod
    private void user_openAliPayCertAuth(JsCallProto jsCallProto)
    {
        try
        {
            Activity activity = getActivity();
            // With no activity the method returns without any reply to the page.
            if (activity == null)
                return;

            JSONObject args = new JSONObject(jsCallProto.getModel());
            String scope = readString(args, "scope", "");
            String desUrl = readString(args, "desUrl", "");
            boolean isCertStatus = readBoolean(args, "isCertStatus", false);
            int openType = readInt(args, "openType", 1001);
            boolean showQueryAccount = readBoolean(args, "showQueryAccount", true);

            CertAuthCallback certAuthCallback = () -> callbackCertInfo(jsCallProto);

            // Registered before the flow starts, so the flow's completion can reach this call's
            // callback id.
            CertAuthCallbackInstance.getInstance().setCallback(certAuthCallback);
            new AlipayAutonym(activity, scope, openType, desUrl, "", isCertStatus, showQueryAccount).startAuthFlow();
        } catch (Exception e)
        {
            // Any exception, including a model that is not valid JSON, ends in a plain failure
            // reply.
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
        }
    }

    /**
     * Reads the status and message that the cert flow left on the singleton. Status 0 answers OK;
     * any other status answers failure with the same JSON and message. For example, status 2 with
     * message m gives callbackFail({certStatus:2, msg:m}, m, id).
     */
    private void callbackCertInfo(JsCallProto jsCallProto)
    {
        JSONObject jsonObject = new JSONObject();
        int certStatus = CertAuthCallbackInstance.getInstance().getCertStatus();
        String msg = CertAuthCallbackInstance.getInstance().getMessage();
        try
        {
            jsonObject.put("certStatus", certStatus);
            jsonObject.put("msg", msg);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (certStatus == 0)
        {
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } else
        {
            getJsCallbackHandler().callbackFail(jsonObject, msg, jsCallProto.getCallbackId());
        }
    }

    /**
     * Succeeds only when the router yields a city service and that service returns a city. The
     * isCallbackOk flag sends every other path to one failure reply, including a JSONException
     * from put, which can happen for a non-finite latitude or longitude.
     */
    @HybridMethod
    public void getLocalCityInfo(JsCallProto jsCallProto)
    {
        ILocalCityInfoService localCityInfoService = HelloRouter.getService(ILocalCityInfoService.class);
        boolean isCallbackOk = false;
        if (localCityInfoService != null)
        {
            LocalCityInfo city = localCityInfoService.getLocalCityInfo(getActivity());
            if (city != null)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("cityCode", city.getCityCode());
                    jsonObject.put("adCode", city.getAdCode());
                    jsonObject.put("cityName", city.getCityName());
                    jsonObject.put("adName", city.getAdName());
                    jsonObject.put("lat", city.getLatitude());
                    jsonObject.put("lng", city.getLongitude());
                    jsonObject.put("sourceType", city.getSourceType());
                    // The flag is set before callbackOk, so the failure branch below cannot also
                    // fire after a success reply.
                    isCallbackOk = true;
                    getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (!isCallbackOk)
        {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
        }
    }

    @HybridMethod()
    public void getTokenAndKey(JsCallProto jsCallProto)
    {
        String model = jsCallProto.getModel();

        // An empty result means no stored login and selects the first branch; otherwise the stored
        // JSON is reused as the reply body.
        String data = DBAccessor.getInstance().getUserAccessor().getLoginInfo();


        try
        {
            if (TextUtils.isEmpty(data))
            {
                JSONObject jsonObject = new JSONObject(model);
                // getBoolean throws when needLogin is absent, which lands in the catch and answers
                // OK with an empty object. So a page that is not logged in gets no empty-field
                // reply unless it sends needLogin.
                boolean needLogin = jsonObject.getBoolean("needLogin");
                if (needLogin)
                {

                    Intent intent = new Intent();
                    // Defaults to true when the page omits the flag; the empty catch keeps a
                    // missing or mistyped value from aborting the call.
                    boolean isFromTokenInValid = true;
                    try
                    {
                        isFromTokenInValid = jsonObject.getBoolean("isFromTokenInValid");
                    }
                    catch (Exception e){}
                    intent.putExtra("isFromTokenInValid", isFromTokenInValid);
                    intent.setClassName(getActivity(), "com.cytavel.userbundle.business.login.LoginActivity");
                    getActivity().startActivity(intent);

                }

                // The reply goes out at once, even when the login screen was just opened, so the
                // page receives empty strings rather than the later login result.
                JSONObject rb = new JSONObject();
                rb.put("token", "");
                rb.put("mobile", "");
                rb.put("userGuid", "");
                rb.put("key", "");
                rb.put("ticket", "");

                getJsCallbackHandler().callbackOk(rb, jsCallProto.getCallbackId());

            } else
            {

                String mobile = DBAccessor.getInstance().getUserAccessor().getMobile();
                JSONObject jsonObject = new JSONObject(data);
                // guid is copied to userGuid. The other puts rewrite existing keys through
                // optString, so a field missing from the stored JSON becomes an empty string
                // instead of being absent.
                jsonObject.put("userGuid",jsonObject.optString("guid"));
                jsonObject.put("key",jsonObject.optString("key"));
                jsonObject.put("token",jsonObject.optString("token"));
                jsonObject.put("ticket",jsonObject.optString("ticket"));
                // The accessor's mobile wins; the stored JSON value is used only when the accessor
                // returns null.
                jsonObject.put("mobile", mobile == null ? jsonObject.optString("mobile") : mobile);

                getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
            }
        } catch (JSONException e)
        {
            // Parse errors still answer OK, with an empty object, and are traced under this
            // method's name.
            getJsCallbackHandler().callbackOk(new JSONObject(), jsCallProto.getCallbackId());
            traceException(e, "HybridMethod:getTokenAndKey");
        }
    }

    @HybridMethod
    public void logout(JsCallProto jsCallProto)
    {
        // After the logout command finishes, pending-order and message caches are cleared before
        // navigating home. No reply is sent back to the page here.
        new LogoutCommandImpl(getActivity(), new LogoutCommand.Callback()
        {
            @Override
            public boolean isDestroy()
            {
                return false;
            }

            @Override
            public void onFailed(int code, String message)
            {
            }

            @Override
            public void onLogoutFinish()
            {
                WaitPayOrderUtils.clear();
                MessageReposity.clear();
                HelloRouter.navigate(getActivity(), "/app/home");
            }
        }).execute();
    }

    @HybridMethod
    public void openAlipayAuth(JsCallProto jsCallProto)
    {
        // When the user module or its Alipay service is unavailable, the method returns without
        // any reply.
        IUserModuleService userModuleService = UserServiceManager.getUserModuleService();
        if (userModuleService != null)
        {
            IAliPayAuthService aliPayAuthService = userModuleService.getAliPayAuthService();
            if (aliPayAuthService != null)
            {
                aliPayAuthService.auth(getActivity(), CertScope.DEFAULT, new Function2<Integer, AuthInfo, Unit>()
                {
                    private JSONObject buildAuthResult(AuthInfo authInfo)
                    {
                        JSONObject result = new JSONObject();
                        try
                        {
                            result.put("code", authInfo.getAuthCode());
                            result.put("errorMsg", "");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    private JSONObject buildErrorResult(Integer errorCode)
                    {
                        JSONObject result = new JSONObject();
                        try
                        {
                            result.put("code", errorCode);
                            result.put("errorMsg", "");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public Unit invoke(Integer errorCode, AuthInfo authInfo)
                    {
                        // 0 means success, and the auth code goes back under code. Any other value
                        // is sent back as code in a failure; for example, errorCode 3 gives
                        // callbackFail({code:3, errorMsg:""}, "", id).
                        if (errorCode.intValue() == 0)
                        {
                            getJsCallbackHandler().callbackOk(buildAuthResult(authInfo), jsCallProto.getCallbackId());
                        } else
                        {
                            getJsCallbackHandler().callbackFail(buildErrorResult(errorCode), "", jsCallProto.getCallbackId());
                        }
                        // null stands in for Unit in the Kotlin function's return type.
                        return null;
                    }
                });
            }
        }
    }

    @HybridMethod()
    public void openSystemSettingPage(JsCallProto jsCallProto)
    {
        // Opens the system permission settings screen through AndPermission; nothing is sent back
        // to the page.
        AndPermission.with(getActivity()).runtime().setting().start();
    }

    @HybridMethod
    public void showOrHideCSEntry(JsCallProto jsCallProto)
    {
        if (jsCallProto == null)
        {
            return;
        }

        String cs = jsCallProto.getModel();

        //上报入口获取情况
        CSEntryTracker.Companion.track(cs);

        if (TextUtils.isEmpty(cs))
        {
            return;
        }

        // The model is parsed as a CSEntry and handed to CSEntryManager, which holds the entry
        // state.
        CSEntryManager.Companion.setEntry(
                JsonUtils.fromJson(cs, CSEntry.class)
        );
    }


    @HybridMethod()
    public void user_logoffCurrentAccount(JsCallProto jsCallProto)
    {
        // Routes to the current account's deletion rule screen; no reply is sent from here.
        HelloRouter.navigate(getActivity(), "/user_list/delete_account_rule");
    }

    @HybridMethod()
    public void user_logoffOtherAccount(JsCallProto jsCallProto)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsCallProto.getModel());
            // getString throws when encryptUid is missing, which skips registration and answers
            // failure at once.
            String val = jsonObject.getString("encryptUid");
            if (!val.isEmpty())
            {
                Intent intent = new Intent(getActivity(), OfflineDeleteAccountRuleActivity.class);
                intent.putExtra("encryptUid", val);
                getActivity().startActivity(intent);
            }
            // The callback id is registered even when encryptUid is empty and no screen opens, so
            // the reply comes later from the stack manager.
            OfflineDeleteAccountRuleStackManager.getInstance().register(getJsCallbackHandler(), "", jsCallProto.getCallbackId());
        } catch (Exception e)
        {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
        }

    }

    @HybridMethod()
    public void user_logoutCurrentAccountAndLogin(JsCallProto jsCallProto)
    {
        // The server logout request is fired without waiting; the empty ApiObserver ignores its
        // result. The local logout command below runs independently of it.
        UserNetClient.createService(SettingService.class)
                .logout(new UserLogoutAction())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<String>()
                {
                });
        new LogoutCommandImpl(getActivity(), new LogoutCommand.Callback()
        {
            @Override
            public boolean isDestroy()
            {
                return false;
            }

            @Override
            public void onFailed(int code, String message)
            {
            }

            @Override
            public void onLogoutFinish()
            {
                WaitPayOrderUtils.clear();
                MessageReposity.clear();
                // Home is opened first and login is pushed on top of it, with quick login turned
                // off.
                HelloRouter.navigate(getActivity(), "/app/home");//跳转到主页
                HelloRouter.build(getActivity(), "/user/login").putExtra("isOpenQuickLogin", false).start();//打开登录
            }
        }).execute();
    }

    @HybridMethod
    public void user_openPlatformCertAuth(JsCallProto jsCallProto)
    {
        // Without a login it opens the login screen and returns with no reply.
        if (!UserUtils.isLogin())
        {
            LoginActivity.start(getActivity());
            return;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(jsCallProto.getModel());
            String source = "";
            // Each option is read in its own try, so one missing field keeps its default without
            // losing the others: source and desUrl empty, backToFrom and showPlatformHint true.
            try
            {
                source = jsonObject.getString("source");
            }
            catch (Exception ignored)
            {
            }
            String desUrl = "";
            try
            {
                desUrl = jsonObject.getString("desUrl");
            }
            catch (Exception ignored)
            {
            }
            boolean backToFrom = true;
            try
            {
                backToFrom = jsonObject.getBoolean("backToFrom");
            }
            catch (Exception ignored)
            {
            }
            boolean showPlatformHint = true;
            try
            {
                showPlatformHint = jsonObject.getBoolean("showPlatformHint");
            }
            catch (Exception ignored)
            {
            }

            // An empty source skips the flow entirely, and no reply is sent.
            if (!TextUtils.isEmpty(source))
            {
                CertAuthCallback certAuthCallback = () -> callbackCertStatus(jsCallProto);
                CertAuthCallbackInstance.getInstance().setCallback(certAuthCallback);

                Intent intent = new Intent(getActivity(), AutonymFastActivity.class);
                intent.putExtra("source",source);
                intent.putExtra("desUrl",desUrl);
                intent.putExtra("backToFrom",backToFrom);
                intent.putExtra("showPlatformHint",showPlatformHint);
                getActivity().startActivity(intent);
            }
        }
        catch (Exception e){
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
        }
    }

    /**
     * Unlike callbackCertInfo, this always answers OK, carrying only certStatus whatever its
     * value.
     */
    private void callbackCertStatus(JsCallProto jsCallProto){
        JSONObject jsonObject = new JSONObject();
        int certStatus = CertAuthCallbackInstance.getInstance().getCertStatus();
        try
        {
            jsonObject.put("certStatus", certStatus);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
    }

    @HybridMethod
    public void user_setPersonalizedRecommend(JsCallProto jsCallProto)
    {
        try
        {
            Activity activity = getActivity();
            if (activity == null)
                return;
            JSONObject jsonObject = new JSONObject(jsCallProto.getModel());
            // adRecommendEnable is required; without it getBoolean throws and the page gets a
            // failure reply.
            boolean adRecommendEnable = jsonObject.getBoolean("adRecommendEnable");
            // The flag is saved before the broadcast, so a listener that reads the preference on
            // receipt sees the new value.
            SPHandle.getInstance(activity,UserCacheConfig.SP_HELLO_BIKE_APP).putBoolean("adRecommendEnable",adRecommendEnable);
            //发出通知
            Intent intent = new Intent();
            intent.setAction("hello.user.adPersonalizedRecommend.changed");
            intent.putExtra("adRecommendEnable",adRecommendEnable);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            getJsCallbackHandler().callbackOk(new JSONObject(), jsCallProto.getCallbackId());
        } catch (Exception e)
        {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
        }
    }

    private void applyRebindLogin(LoginInfo loginInfo)
    {
        // The incoming info is merged with the stored login through UserUtils before saving. The
        // toast and broadcast then use the merged mobile.
        loginInfo = UserUtils.mergeLoginInfo(getActivity(), loginInfo);
        UserUtils.saveLoginInfo(getActivity(), loginInfo);

        notifyMobileChanged(loginInfo);
    }

    private void finishLogin(Context context, LoginInfo loginInfo)
    {

        // Marks that a login has happened on this install, under IS_APP_NOT_FIRST_LOGIN in the
        // SP_HELLO_BIKE_APP file.
        SPHandle.getInstance(context, UserCacheConfig.SP_HELLO_BIKE_APP).putBoolean(UserCacheConfig.IS_APP_NOT_FIRST_LOGIN,true);

        // A null guid is bound as an empty string rather than skipped.
        UserUtils.bindUserGuid(context, EmptyUtils.nullToEmpty(loginInfo.getGuid()), "__login");

        // 重置阿里变量
        SPHandle.getInstance(context).putBoolean("is_ali_login", false);


        // The login broadcast is sent last, after the preferences and guid binding are done.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cytavel.login.action"));
    }

    private void notifyMobileChanged(LoginInfo loginInfo)
    {
        HMUIToast.toastSuccess(getActivity(), getActivity().getString(com.cytavel.majia.R.string.change_mobile_success));

        Intent intent = new Intent("com.talrelia.mobile.change");
        // Carries the merged login's mobile under newMobile for local listeners.
        intent.putExtra("newMobile", loginInfo.getMobile());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @HybridMethod
    public void user_setUserInfo(JsCallProto jsCallProto)
    {
        try
        {
            LoginInfo loginInfo = JsonUtils.fromJson(jsCallProto.getModel(), LoginInfo.class);

            // A model that parses to null, or a missing activity, returns without navigating or
            // replying.
            if (loginInfo == null || getActivity() == null)
            {
                return;
            }

            String scene = loginInfo.getScene();
            // A null scene is treated as "5", so it follows the default rebind path below.
            if (scene == null)
            {
                scene = "5";
            }

            switch (scene)
            {
                // "6" only rebinds; "5" and any unknown scene rebind and also send the login
                // broadcast; "7" saves full login data and runs finishLogin.
                case "6":
                    applyRebindLogin(loginInfo);
                    break;
                case "7":
                    Activity activity = getActivity();

                    UserUtils.updateUserInfo(activity, loginInfo);

                    UserUtils.saveLoginInfo(activity, loginInfo);

                    // A session id is created only once, and an existing sp_app_ssid is kept. The
                    // UUID without dashes is 32 hex characters.
                    if (TextUtils.isEmpty(SPHandle.getInstance(activity).getString("sp_app_ssid")))
                    {
                        String ssid = UUID.randomUUID().toString().replace("-", "");
                        SPHandle.getInstance(activity).putString("sp_app_ssid", ssid);
                    }

                    finishLogin(activity, loginInfo);
                    break;
                case "5":
                default:
                    applyRebindLogin(loginInfo);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cytavel.login.action"));
                    break;
            }

            // Every path that does not throw ends on the home page, rebinds included.
            HelloRouter.navigate(getActivity(), "/app/home");
        }
        catch (Exception e)
        {
            // Exceptions are sent as a tracking event with their message; the page gets no reply.
            BasePointUbtEvent basePointUbtEvent =
                    new BasePointUbtEvent("apmError_user_module_exception", "platform");
            basePointUbtEvent.putBusinessInfo("setUserInfo", e.getMessage());
            HiUBT.getInstance().execute(basePointUbtEvent);
        }
    }
}
