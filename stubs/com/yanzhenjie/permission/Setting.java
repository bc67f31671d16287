/* Stands in for AndPermission (com.yanzhenjie.permission), not served by Maven Central: the app-settings page request. */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class Setting {
    public interface Action {
        void onAction();
    }

    private final Context context;
    private Action comeback;

    Setting(Context context) {
        this.context = context;
    }

    public Setting onComeback(Action comeback) {
        this.comeback = comeback;
        return this;
    }

    /** Opens this app's settings page; the comeback runs at once, as the page cannot report back here. */
    public void start() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
        if (comeback != null) {
            comeback.onAction();
        }
    }
}
