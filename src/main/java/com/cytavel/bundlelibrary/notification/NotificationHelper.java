/*
 * Registers the app's notification channel lazily and hands out its id. Callers building a
 * notification call getChannelId and get the same constant id whether or not the channel could be
 * made.
 */
package com.cytavel.bundlelibrary.notification;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cytavel.majia.R;
import com.cytavel.startup.TaskDispatcher;

/**
 * The app's notification channel. Asking for its id creates it first, on Android O and later, once
 * the app has started.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "hello_channel";

    /**
     * This is set only after a successful create. If the Application is not yet available, the
     * system is older than O, or no NotificationManager is returned, the next call tries again.
     */
    private static volatile boolean channelCreated;

    private NotificationHelper() {
    }

    public static String getChannelId() {
        Application app = TaskDispatcher.getApplication();
        if (!channelCreated && app != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        app.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                channelCreated = true;
            }
        }
        return CHANNEL_ID;
    }
}
