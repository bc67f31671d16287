/*
 * Opens a screen for the real-name status carried by a local notify broadcast whose "type" extra
 * equals the autonym type. onReceive filters on the action and the type, reads the integer
 * "status" extra and hands it to showAutonymStatus. UserHomeRegisterTabServiceImpl registers this
 * receiver with LocalBroadcastManager for the notify action.
 */
package com.cytavel.userbundle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavel.majia.R;
import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.userbundle.business.autonym.result.AutonymResultActivity;
import com.cytavel.userbundle.scsshow.SuccessActivity;
import com.cytavel.userbundle.scsshow.model.entity.SuccessInfo;

public class UserGlobalReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFY = "com.cytavel.userbundle.action_notify";
    private static final String TYPE_AUTONYM = "type.autonym";
    private static final String TYPE_STU_CERT_NOTIFY = "type.stu.cert.notify";

    public static final String ACTION_AUTONYM_RESULT = "com.cytavel.userbundle.autonym.result";
    public static final String ACTION_AUTONYM_COMPLETED = "com.cytavel.userbundle.autonym.completed";

    /**
     * Status 3 opens the result activity and status 0 shows a success page with the under-16
     * message. Every other value does nothing, including the -99 default used when the extra is
     * absent.
     */
    private void showAutonymStatus(Context context, int autonymStatus){
        if (autonymStatus == 3) {
            // Skips the launch when the result activity is already on top, so repeated broadcasts
            // don't stack copies of it.
            if(!SystemUtils.isTopActivity(context,AutonymResultActivity.class.getName())){
                Intent intent = new Intent(context, AutonymResultActivity.class);
                intent.putExtra("autonymResult", autonymStatus);
                // NEW_TASK is needed because the context handed to a receiver is not an activity.
                // SINGLE_TOP reuses the result activity if it is at the top of its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }else if(autonymStatus == 0){
            // status 0: the user is under 16
            SuccessInfo successInfo = new SuccessInfo();
            successInfo.setTitle(context.getString(R.string.register_success_detail));
            successInfo.setMessageColor(context.getResources().getColor(R.color.color_ff5a1f));
            successInfo.setMessage(context.getResources().getString(R.string.autonym_less_than_16));
            SuccessActivity.start(context, successInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_NOTIFY.equalsIgnoreCase(intent.getAction())){

            if(TYPE_AUTONYM.equalsIgnoreCase(intent.getStringExtra("type"))){
                int autonymStatus = intent.getIntExtra("status", -99);
                showAutonymStatus(context,autonymStatus);
            }

        }
    }

}
