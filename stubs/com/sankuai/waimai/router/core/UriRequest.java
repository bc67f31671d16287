// Stand-in for WMRouter's (com.sankuai.waimai.router) request: a context, a uri and named fields.
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class UriRequest {
    private final Context context;
    private Uri uri;
    private final HashMap<String, Object> fields = new HashMap<>();
    private OnCompleteListener onCompleteListener;

    public UriRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public UriRequest putField(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public <T> T getField(Class<T> type, String key) {
        return getField(type, key, null);
    }

    /** The field's value when it is of the type asked, else the default. */
    public <T> T getField(Class<T> type, String key, T defaultValue) {
        Object value = fields.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public int getIntField(String key, int defaultValue) {
        return getField(Integer.class, key, defaultValue);
    }

    public OnCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }
}
