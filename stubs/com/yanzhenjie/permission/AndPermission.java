/*
 * Stands in for AndPermission (com.yanzhenjie.permission), which Maven Central does not serve.
 * Checks permissions with the platform; a request reports the permissions already granted as
 * granted and the others as denied (it shows no system prompt).
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private final Context context;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Without a system prompt a missing permission stays denied. */
    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        return !hasPermissions(context, permissions);
    }

    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        return hasAlwaysDeniedPermission(context, permissions.toArray(new String[0]));
    }

    public Runtime runtime() {
        return new Runtime(context);
    }

    public static class Runtime {
        private final Context context;
        private String[] permissions = new String[0];
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Runtime(Context context) {
            this.context = context;
        }

        public Runtime permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Runtime onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Runtime onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public Setting setting() {
            return new Setting(context);
        }

        public void start() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!hasPermissions(context, p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(Arrays.asList(permissions));
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }
    }
}
