// Stand-in for WMRouter's (com.sankuai.waimai.router) buildable request: extras, flags and request code for the
// activity it opens, a completion listener, and start().
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

import java.io.Serializable;
import java.util.Map;

public class DefaultUriRequest extends UriRequest {
    /** Field holding the Bundle that becomes the started activity's extras. */
    public static final String FIELD_INTENT_EXTRA = "com.sankuai.waimai.router.activity.intent_extra";
    static final String FIELD_INTENT_FLAGS = "com.sankuai.waimai.router.activity.flags";
    static final String FIELD_REQUEST_CODE = "com.sankuai.waimai.router.activity.request_code";

    public DefaultUriRequest(Context context, Uri uri) {
        super(context, uri);
    }

    private Bundle extras() {
        Bundle extras = getField(Bundle.class, FIELD_INTENT_EXTRA);
        if (extras == null) {
            extras = new Bundle();
            putField(FIELD_INTENT_EXTRA, extras);
        }
        return extras;
    }

    /** Strings, numbers, booleans, Parcelables and Serializables; anything else throws ClassCastException. */
    public DefaultUriRequest putExtra(String key, Object value) {
        Bundle extras = extras();
        if (value == null || value instanceof String) extras.putString(key, (String) value);
        else if (value instanceof Integer) extras.putInt(key, (Integer) value);
        else if (value instanceof Boolean) extras.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) extras.putLong(key, (Long) value);
        else if (value instanceof Double) extras.putDouble(key, (Double) value);
        else if (value instanceof Float) extras.putFloat(key, (Float) value);
        else if (value instanceof Parcelable) extras.putParcelable(key, (Parcelable) value);
        else extras.putSerializable(key, (Serializable) value);
        return this;
    }

    /** A null bundle adds nothing. */
    public DefaultUriRequest putExtras(Bundle bundle) {
        if (bundle != null) extras().putAll(bundle);
        return this;
    }

    public DefaultUriRequest putFields(Map<String, ?> values) {
        getFields().putAll(values);
        return this;
    }

    public DefaultUriRequest setIntentFlags(int flags) {
        return (DefaultUriRequest) putField(FIELD_INTENT_FLAGS, flags);
    }

    /** Opens the activity with startActivityForResult when the context is an Activity. */
    public DefaultUriRequest requestCode(int requestCode) {
        return (DefaultUriRequest) putField(FIELD_REQUEST_CODE, requestCode);
    }

    public DefaultUriRequest onComplete(OnCompleteListener listener) {
        setOnCompleteListener(listener);
        return this;
    }

    public void start() {
        Router.startUri(this);
    }
}
