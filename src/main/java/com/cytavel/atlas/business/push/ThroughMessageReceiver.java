/*
 * Receives push broadcasts and routes them by action. Pass-through payloads of two JSON formats
 * are reported to analytics, parsed, and dispatched by numeric code to per-type handlers. Each
 * handler takes an `isClick` flag: false means the message just arrived, and usually shows a local
 * notification only while the app is in the foreground. True means the user tapped a notification
 * built by `showNotification`. That notification's PendingIntent loops back to this receiver with
 * `ACTION_NOTIFICATION_OPENED`, and `onNotificationOpened` then re-parses the same payload with
 * `isClick` true. Token-result broadcasts upload the push manufacturer and channel only when they
 * differ from the last pair saved in SharedPreferences.
 */
package com.cytavel.atlas.business.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.cytavel.atlas.business.portal.PortalActivity;
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl;
import com.cytavel.atlas.business.push.model.entity.AutonymMessage;
import com.cytavel.atlas.business.push.model.entity.GTPushMessage;
import com.cytavel.atlas.business.push.model.entity.MomentsMessage;
import com.cytavel.atlas.business.push.model.entity.PushExtra;
import com.cytavel.atlas.business.push.model.entity.RideMessage;
import com.cytavel.atlas.business.push.model.entity.StudentCertMessage;
import com.cytavel.atlas.business.splash.HuaweiInitProcessor;
import com.cytavel.atlas.business.splash.model.api.InitClientIdApiRequest;
import com.cytavel.atlas.business.splash.model.api.NewInitClientIdApi;
import com.cytavel.atlas.environment.AppH5Helper;
import com.cytavel.atlas.net.AppNetClient;
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver;
import com.cytavel.bundlelibrary.model.PushMessage;
import com.cytavel.bundlelibrary.ubt.UbtUtil;
import com.cytavel.bundlelibrary.util.ClientIdUtils;
import com.cytavel.bundlelibrary.util.WebStarter;
import com.cytavel.bundlelibrary.util.WebUtils;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;
import com.cytavel.majia.R;
import com.cytavel.networking.http.core.callback.ApiObserver;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.JsonUtils;
import com.cytavel.publicbundle.utils.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Random;

/*
 * 处理透传消息
 *
 * */
public class ThroughMessageReceiver extends BaseReceiver {
    private static final String KEY_CONTENT = "content";
    /**
     * Used both as the action on the PendingIntent in `showNotification` and as the match in
     * `onReceive`. If the two drift apart, taps on local notifications stop being handled.
     */
    private static final String ACTION_NOTIFICATION_OPENED = "cytavel.message.notification.opened";

    @Override
    public void onReceive(Context context, Intent intent) {
        // In this format the title comes from an intent extra. The "gt" variant below takes its
        // title from the parsed JSON instead.
        if ("cytavel.message.received".equals(intent.getAction())) {
            String title = intent.getStringExtra("content_message_title");
            String content = intent.getStringExtra("content_message_content");
            String type = intent.getStringExtra("push_type");
            // The event is reported before parsing, so payloads that fail to parse are still
            // recorded.
            reportPushEvent(type, content);
            handleMessage(context, title, content, false);
        } else if ("cytavel.gt.message.received".equals(intent.getAction())) {
            String content = intent.getStringExtra("content_message_content");
            String type = intent.getStringExtra("push_type");
            reportPushEvent(type, content);
            handleGtMessage(context, content, false);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, intent);
        } else if ("cytavel.notification.received".equals(intent.getAction())) {
            String content = intent.getStringExtra("content_notification_msg");
            PushDataHelper.handleNotificationReceived(context, content);
        } else if ("cytavel.gt.notification.received".equals(intent.getAction())) {

            String content = intent.getStringExtra("content_notification_msg");
            PushDataHelper.handleGtNotificationReceived(context, content);
        } else if ("cytavel.notification.opened".equals(intent.getAction())) {
            String content = intent.getStringExtra("content_notification_msg");
            handleNotificationClick(context, content);
        } else if ("cytavel.firm.token.result".equals(intent.getAction())) {
            String firm = intent.getStringExtra("content_token_result_firm");
            String channle = intent.getStringExtra("content_token_result_channel");
            // Missing extras become "" so the `equals` comparison with stored values in
            // `uploadFirmChannel` cannot hit null.
            if (firm == null) {
                firm = "";
            }
            if (channle == null) {
                channle = "";
            }
            uploadFirmChannel(context, firm, channle);
        }
    }

    private void uploadFirmChannel(Context context, String firm, String channle) {
        String spFirm = SPHandle.getInstance(context, "sp_hello_bike_app").getString("key_sp_push_firm", "");
        String spChannle = SPHandle.getInstance(context, "sp_hello_bike_app").getString("key_sp_push_channel", "");
        if (firm.equals(spFirm) && channle.equals(spChannle)) {
            //跟上一次保存的一样，不上传接口
            return;
        }
        // Both values are saved before the request is sent, so a later broadcast carrying the same
        // pair is skipped whatever the outcome of this upload.
        SPHandle.getInstance(context, "sp_hello_bike_app").putString("key_sp_push_firm", firm);
        SPHandle.getInstance(context, "sp_hello_bike_app").putString("key_sp_push_channel", channle);
        InitClientIdApiRequest request = new InitClientIdApiRequest(context);
        // Runs before the firm, channel and client id are set, so those three fields end up with
        // the values set afterwards.
        HuaweiInitProcessor.processRequest(context, request);
        request.setPushFirm(firm);
        request.setPushChannel(channle);
        request.setClientId(ClientIdUtils.getClientId(context));

        HashMap<String, String> evenMap = new HashMap<>();
        evenMap.put("pushProvide", channle);
        evenMap.put("deviceManufacturer", firm);

        UbtUtil.addModelExposeEvent("platform", "screen_opening", "app_push", "app_push", evenMap);


        // The response is observed on the main thread with an empty observer, so its result is not
        // used here.
        AppNetClient.INSTANCE.getService(NewInitClientIdApi.class).getClientInfo(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<String>() {
                });

        // Tracked as soon as the request is issued, independent of the asynchronous response.
        BasePointUbtEvent point = new BasePointUbtEvent("apmError_init_client_id", "platform");
        point.addParam("method", "uploadFirmChannel");
        point.addParam("clientId", ClientIdUtils.getClientId(Utils.getApp()));
        HiUBT.getInstance().track(point);
    }

    private void handleMessage(Context context, String title, String content, boolean isClick) {
        // Unparseable content is dropped. Otherwise the payload's `code` picks the handler, and
        // this format passes the intent's title through.
        PushMessage pushMessage = JsonUtils.fromJson(content, PushMessage.class);
        if (pushMessage == null) return;
        dispatchByCode(pushMessage.getCode(), context, title, content, isClick);
    }

    private void reportPushEvent(String type, String pushContent) {
        HashMap<String, String> ubtData = new HashMap<>();
        ubtData.put("content", pushContent);
        UbtUtil.addPlatformCustomEvent(type, ubtData);
    }

    private void handleRideMessage(Context context, String title, String content, boolean isClick) {
        // An arriving message is ignored while the app is in the background, but a click always
        // proceeds.
        if (!SystemUtils.isAppForeground(context) && !isClick) {
            return;
        }

        RideMessage message = JsonUtils.fromJson(content, RideMessage.class);
        int status = message.getData().getStatus();
        // Only statuses 0 and 2 are handled, for both arrival and click. Any other status is
        // ignored.
        if (status != 0 && status != 2) {
            return;
        }

        if (isClick) {
            // On click, status 0 opens an H5 page in a new task. Status 2 brings `PortalActivity`
            // forward unless it is already on top.
            if (status == 0) {
                String url = AppH5Helper.buildH5Url("guid=".concat("158d35f0aedd4a798b3885d4ffa67ad2"));
                WebUtils.openWeb(context, url, Intent.FLAG_ACTIVITY_NEW_TASK);
                return;
            }
            if (!SystemUtils.isTopActivity(context, PortalActivity.class.getName())) {
                Intent intent = new Intent(context, PortalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);//打开app第一个页面

                context.startActivity(intent);
            }
        } else {
            // Null becomes "" so the concatenation does not start with "null". For example, title
            // "Ride" and content " ended" give the notification text "Ride ended".
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            String rideMsg = message.getContent();
            if (!TextUtils.isEmpty(rideMsg)) {
                title = title + rideMsg;
            }
            showNotification(context, title, content);
        }
    }

    private void handleGtMessage(Context context, String content, boolean isClick) {
        GTPushMessage pushMessage = JsonUtils.fromJson(content, GTPushMessage.class);
        if (pushMessage == null) return;
        dispatchByCode(pushMessage.getCode(), context, pushMessage.getTitle(), content, isClick);
    }

    private void handlePushMessage(Context context, String content, boolean isClick) {
        // Same rule as rides: arrivals are shown only in the foreground, and a click brings
        // `PortalActivity` forward if it is not already on top.
        if (!SystemUtils.isAppForeground(context) && !isClick) {
            return;
        }

        PushMessage message = JsonUtils.fromJson(content, PushMessage.class);
        if (isClick) {
            if (!SystemUtils.isTopActivity(context, PortalActivity.class.getName())) {
                Intent intent = new Intent(context, PortalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        } else {
            showNotification(context, message.getContent(), content);
        }
    }

    private void handleAutonymMessage(Context context, String content, boolean isClick) {
        if (!SystemUtils.isAppForeground(context) && !isClick) {
            return;
        }

        // On click the status is handed to the personal section over a local broadcast instead of
        // opening a screen.
        AutonymMessage message = JsonUtils.fromJson(content, AutonymMessage.class);
        if (isClick) {
            //LocalBroadcastManager发送广播到个人版块
            Intent intent = new Intent("com.cytavel.userbundle.action_notify");
            intent.putExtra("type", "type.autonym");
            intent.putExtra("status", message.getData().getStatus());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            showNotification(context, message.getContent(), content);
        }
    }

    /**
     * Unlike the ride, push and autonym handlers there is no foreground check, so arrivals show a
     * notification even while the app is in the background.
     */
    private void handleCreditMessage(Context context, String content, boolean isClick) {
        PushMessage message = JsonUtils.fromJson(content, PushMessage.class);
        if (isClick) {
            // The target activity is named by a string and started with `setClassName`, so
            // renaming that class breaks this path without a compile error.
            String className = "com.cytavel.userbundle.business.credit.home.MyCreditActivity";
            if (!SystemUtils.isTopActivity(context, className)) {
                Intent intent = new Intent();
                intent.setClassName(context, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        } else {
            showNotification(context, message.getContent(), content);
        }
    }

    private void handleStudentCertMessage(Context context, String content, boolean isClick) {
        StudentCertMessage studentCert = JsonUtils.fromJson(content, StudentCertMessage.class);
        if (studentCert == null) return;
        int status = studentCert.getData().getStatus();

        // Both paths send a local broadcast. A click sends "type.stu.cert" with reason, realName
        // and status, while an arrival shows a notification and sends "type.stu.cert.notify"
        // without realName.
        if (isClick) {
            String reason = studentCert.getData().getReason();
            String realName = studentCert.getData().getRealName();

            //LocalBroadcastManager发送广播到个人版块
            Intent intent = new Intent("com.cytavel.userbundle.action_notify");
            intent.putExtra("type", "type.stu.cert");
            intent.putExtra("reason", reason);
            intent.putExtra("realName", realName);
            intent.putExtra("status", status);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            showNotification(context, studentCert.getContent(), content);
            String reason = studentCert.getData().getReason();
            Intent notifyIntent = new Intent("com.cytavel.userbundle.action_notify");
            notifyIntent.putExtra("type", "type.stu.cert.notify");
            notifyIntent.putExtra("reason", reason);
            notifyIntent.putExtra("status", status);
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
        }
    }


    /**
     * Brings the app forward by restarting its current top activity, then re-dispatches the stored
     * payload with `isClick` true and a null title. When no top activity is found, the app is
     * launched and the payload is not processed.
     */
    public void onNotificationOpened(Context context, Intent intent) {
        String topActivity = SystemUtils.getTopActivityName(context, true);
        if (topActivity != null) {
            Intent newIntent;
            try {
                // Falls back to `PortalActivity` if the top activity's class name cannot be
                // loaded.
                newIntent = new Intent(context, Class.forName(topActivity));
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                newIntent = new Intent(context, PortalActivity.class);
            }
            // The launcher category with `SINGLE_TOP` resumes an existing top instance instead of
            // stacking a new copy.
            newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(newIntent);

            String msg = intent.getStringExtra("content_notification_msg");
            if (!TextUtils.isEmpty(msg)) {
                handleMessage(context, null, msg, true);
            }
        } else {
            SystemUtils.launchApp(context, context.getPackageName(), null);
        }
    }

    /**
     * Records the open, then chooses by URL. With no parsable URL it brings the top activity
     * forward or launches the app. With a URL it opens the page directly once the portal has
     * launched, and otherwise launches the app with the URL as "schemePath".
     */
    public void handleNotificationClick(Context context, String content) {
        PushDataHelper.handleNotificationOpened(context, content);
        PushExtra pushExtra = JsonUtils.fromJson(content, PushExtra.class);
        if (pushExtra == null || TextUtils.isEmpty(pushExtra.getUrl())) {
            String topActivity = SystemUtils.getTopActivityName(context, true);
            if (topActivity != null) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, topActivity);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SystemUtils.launchApp(context, context.getPackageName(), null);
            }
        } else {
            String url = pushExtra.getUrl();
            if (PortalPresenterImpl.launched) {
                WebStarter.with(context).url(url).build().start();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("schemePath", url);
                SystemUtils.launchApp(context, context.getPackageName(), bundle);
            }
        }
    }


    /**
     * 展示消息通知
     */
    public void showNotification(Context context, String msg, String content) {
        if (TextUtils.isEmpty(msg)) {
            //空消息拦截
            return;
        }

        // Gives an id in [0, 100000). It serves as both the notification id and the PendingIntent
        // request code.
        int notificationId = (new Random().nextInt(100000));

        // An explicit intent back to this receiver, carrying the raw payload so a tap can be
        // re-dispatched with `isClick` true.
        Intent intent = new Intent(context, ThroughMessageReceiver.class);
        intent.putExtra("content_notification_msg",content);
        intent.setAction(ACTION_NOTIFICATION_OPENED);
        // The notification id is the request code, so each notification has its own
        // PendingIntent and delivers its own content.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.hello_bike_ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(context.getString(R.string.app_name) + context.getString(R.string.notification_title));
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // From API 26 a notification needs a channel id to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("hello_channel");
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (manager != null) manager.notify(notificationId, notification);
    }

    /**
     * Routes by payload code: 1001 push, 1002 autonym, 2001 ride, 3001 credit, 4001 student cert,
     * 8888 moments. Any other code is ignored. Only the ride handler receives the title.
     */
    private void dispatchByCode(int code, Context context, String title, String message, boolean isClick) {
        switch (code) {
            case 1001:
                handlePushMessage(context, message, isClick);
                break;
            case 4001:
                handleStudentCertMessage(context, message, isClick);
                break;
            case 3001:
                handleCreditMessage(context, message, isClick);
                break;
            case 2001:
                handleRideMessage(context, title, message, isClick);
                break;
            case 1002:
                handleAutonymMessage(context, message, isClick);
                break;
            case 8888:
                sendMomentsMessage(context, message, isClick);
                break;
        }
    }

    /**
     * Arrivals only: clicks are ignored. The broadcast requires the receiving side to hold the
     * given permission, so only permitted receivers get the category and payload.
     */
    public void sendMomentsMessage(Context context, String content, boolean isClick) {
        if (context == null) {
            return;
        }

        MomentsMessage message = JsonUtils.fromJson(content, MomentsMessage.class);
        if (message == null) {
            return;
        }
        if (isClick) {
            return;
        }

        MomentsMessage.MsgType data = message.getData();

        if (data == null) {
            return;
        }
        Intent intent = new Intent("com.cytavel.moments.msg_push");
        intent.putExtra("msgCategory", data.getMsgCategory());
        intent.putExtra("content", data.getT());
        context.sendBroadcast(intent, "com.cytavel.permission.INNER_RECEIVER");
    }
}
