package com.cytavel.transactorlibrary.modulebridge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cytavel.router.HelloRouter;
import com.cytavel.transactorlibrary.modulebridge.interfaces.IRemoteContext;

/**
 * Finds what a module offers under the intent's action: the router service of the requested type
 * registered with the action as its key. The listener is called later on the main thread.
 */
public final class RemoteFactory {

    private RemoteFactory() {
    }

    public interface OnRemoteStateListener {
        void onRemotePrepared(IRemoteContext remoteContext);

        void onFailed(String msg);
    }

    public static <T extends IRemoteContext> void requestRemote(final Class<T> type, Context context, final Intent intent,
                                                                final OnRemoteStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T remote = HelloRouter.getService(type, intent.getAction());
                if (remote != null) {
                    listener.onRemotePrepared(remote);
                } else {
                    listener.onFailed("no " + type.getSimpleName() + " for " + intent.getAction());
                }
            }
        });
    }
}
