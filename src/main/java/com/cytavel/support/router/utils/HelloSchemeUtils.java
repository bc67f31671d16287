package com.cytavel.support.router.utils;

import android.content.Intent;

/** Tells whether a page was opened from an outside link: HostSchemeActivity routes such links with "is_from_scheme". */
public final class HelloSchemeUtils {

    public static final String KEY_FROM_SCHEME = "is_from_scheme";

    private HelloSchemeUtils() {
    }

    public static boolean isFromScheme(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_FROM_SCHEME, false);
    }
}
