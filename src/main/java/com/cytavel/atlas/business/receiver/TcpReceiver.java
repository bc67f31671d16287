/*
 * Handles socket notification broadcasts and dispatches on the notify code carried in the intent
 * extras. Code 0000 shows a toast and runs a logout, then opens the login screen if the app is in
 * the foreground. Code 1005 shows a coupon popup when the JSON body's own code is 5001. Code 9001
 * sends a local broadcast when the body's code is also 9001. Bodies are JSON strings parsed with
 * JsonUtils, and any other action or notify code is ignored.
 */
package com.cytavel.atlas.business.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.atlas.business.push.popwindow.AppPushPopWindow;
import com.cytavel.atlas.business.receiver.model.entity.CouponMessage;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl;
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver;
import com.cytavel.bundlelibrary.business.view.MidToast;
import com.cytavel.bundlelibrary.model.PushMessage;
import com.cytavel.majia.R;
import com.cytavel.publicbundle.utils.JsonUtils;
import com.cytavel.publicbundle.utils.SystemUtils;

/**
 * Tcp推送广播扩展接收器
 */

public class TcpReceiver extends BaseReceiver
{
    /**
     * 展示弹框优惠券信息
     */
    private void showCouponPopup(Context context, String body)
    {
        // The body is parsed again, this time as the coupon body type. A popup is shown only when
        // its msg is non-empty, and each call creates a new popup window.
        CouponMessage.CouponMessageBody couponMessage = JsonUtils.fromJson(body, CouponMessage.CouponMessageBody.class);
        if (!TextUtils.isEmpty(couponMessage.getMsg()))
        {
            AppPushPopWindow popWindow = new AppPushPopWindow(context);
            popWindow.showMessage(couponMessage.getMsg());
        }
    }

    /**
     * 发送优惠券二维码广播
     */
    private void sendCouponQrBroadcast(Context context, String body)
    {
        PushMessage pushMessage = JsonUtils.fromJson(body, PushMessage.class);
        // The notify code 9001 already chose this path; the body's own code must also be 9001. The
        // local broadcast carries no extras, so listeners learn only that the event happened.
        if (9001 == pushMessage.getCode())
        {
            Intent intent = new Intent("com.talrelia.coupon.qrcode");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Notify codes below are compared ignoring case; a missing code extra is null and matches
        // no branch.
        if ("com.talrelia.cksocketkit.socketmanager.action_tcp_notify".equals(intent.getAction()))
        {
            String notifyCode = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode");
            String notifyBody = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody");


            if ("0000".equalsIgnoreCase(notifyCode))  //退出登录 业务相关(当前用户已在其他设备上登陆)
            {
                String tip = context.getString(R.string.other_device_login);
                MidToast toast = MidToast.makeText(context, tip, Toast.LENGTH_SHORT);
                // makeText may return null, in which case no toast is shown but the logout still
                // runs.
                if (toast != null)
                {
                    toast.show();
                }
                //发起token失效退出
                new LogoutCommandImpl(context, new LogoutCommand.Callback() {
                    @Override
                    public boolean isDestroy() {
                        // The receiver has no screen of its own, so it reports that it is not
                        // destroyed.
                        return false;
                    }

                    @Override
                    public void onFailed(int code, String error) {

                    }

                    @Override
                    public void onLogoutFinish() {
                        //返回登录页
                        if(!SystemUtils.isAppInBackground(context)) {
                            Intent loginIntent = new Intent();
                            loginIntent.setClassName(context, "com.cytavel.userbundle.business.login.LoginActivity");
                            // NEW_TASK is required when starting an activity from a receiver
                            // context; CLEAR_TASK removes the existing task, so back cannot return
                            // to logged-in screens.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            //界面可以显示登录过期提示文案
                            loginIntent.putExtra("isFromTokenInValid", true);
                            context.startActivity(loginIntent);
                        }
                    }
                }).execute();
            }
            else if ("1005".equalsIgnoreCase(notifyCode))  //消息推送
            {
                // The body is parsed as PushMessage here only to read its code; showCouponPopup
                // then parses the same string again as the coupon body.
                PushMessage pushMessage = JsonUtils.fromJson(notifyBody, PushMessage.class);
                if(5001 == pushMessage.getCode())
                {
                    showCouponPopup(context, notifyBody);
                }
            }
            else if ("9001".equalsIgnoreCase(notifyCode))  //消息推送-优惠券二维码
            {
                sendCouponQrBroadcast(context, notifyBody);
            }
        }
    }
}
