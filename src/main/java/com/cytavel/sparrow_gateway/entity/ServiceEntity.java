/*
 * Holds the state of one call that the channel handler builds and hands to a single sparrow
 * service method. Its fields are final, so a service reads the params, screen and contexts and
 * answers by invoking the callback.
 */
package com.cytavel.sparrow_gateway.entity;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One call of a sparrow method: its parameters, the calling screen (may be null) and where the result goes. */
public class ServiceEntity {

    public interface Callback {
        void onCallback(Object result);
    }

    private final Map<String, Object> params;
    private final Activity activity;
    private final Context applicationContext;
    private final Callback callback;

    public ServiceEntity(Map<String, Object> params, Activity activity, Context applicationContext, Callback callback) {
        // A null params map becomes an empty HashMap, so services can call getParams().get(...)
        // without checking for null first.
        this.params = params != null ? params : new HashMap<String, Object>();
        this.activity = activity;
        this.applicationContext = applicationContext;
        this.callback = callback;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Callback getCallback() {
        return callback;
    }
}
