package com.cytavel.bundlelibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers receivers of the TCP push messages that the socket kit broadcasts inside the app.
 */
public class BroadcastUtils {

    public static final String ACTION_TCP_NOTIFY = "com.talrelia.cksocketkit.socketmanager.action_tcp_notify";

    private BroadcastUtils() {
    }

    /**
     * Registers the receiver for {@link #ACTION_TCP_NOTIFY}, not exported to other apps; the
     * caller unregisters it with the same context. Below API 33 only senders holding the app's own
     * signature permission {@code <package>.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION} (declared
     * and used in the manifest) reach it, as androidx ContextCompat does.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_TCP_NOTIFY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
