/*
 * Registers a receiver for connectivity-change broadcasts and forwards each one to a callback that
 * takes no arguments. Each call to listener registers a separate receiver and keeps no reference
 * to it, so calling it twice with one listener delivers each change twice.
 */
package com.talrelia.ckubt.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 网络改变监听方法，可监听网络切换和中断
 * <p>
 */
public class NetworkChangeListenUtil {

    /**
     * 网络改变监听方法
     *
     * @param context  上下文
     * @param listener 网络改变监听对象
     */
    public static void listener(Context context, ConnectivityChangeListener listener) {

        // With a null context the error is only logged and no receiver is registered, so the
        // listener will never fire.
        if (context == null) {
            Log.e("UBT", "NetworkChangeListenUtil.listner(Context context... should not pass null context ");
            return;

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The permission argument limits delivery to broadcasters holding that permission. The
        // null scheduler makes onReceive run on the main thread.
        context.registerReceiver(new ConnectivityChangeReceiver(listener), filter, "com.cytavel.permission.INNER_RECEIVER", null);
    }

    /**
     * 网络改变监听对象，网络变化后调用
     */
    private static class ConnectivityChangeReceiver extends BroadcastReceiver {
        private ConnectivityChangeListener listener;

        public ConnectivityChangeReceiver(ConnectivityChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action passes. The listener is told nothing about the new
            // state, so it must query the network itself.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                listener.onConnectivityChange();
            }
        }
    }

    /**
     * 网络改变監聽者监听
     */
    public interface ConnectivityChangeListener {
        /**
         * 网络切换后触发。
         */
        void onConnectivityChange();
    }
}
