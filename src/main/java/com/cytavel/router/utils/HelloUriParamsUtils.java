package com.cytavel.router.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Reads a parameter of a page opened by the router: from the intent's extras, else from its uri's query. */
public final class HelloUriParamsUtils {

    private HelloUriParamsUtils() {
    }

    public static String getParam(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(key);
        if (value != null) return String.valueOf(value);
        Uri data = intent.getData();
        return data != null && data.isHierarchical() ? data.getQueryParameter(key) : null;
    }

    /** "true" in any case is true, any other value false; a missing parameter gives the default. */
    public static boolean getBooleanParam(Intent intent, String key, boolean defaultValue) {
        String value = getParam(intent, key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
