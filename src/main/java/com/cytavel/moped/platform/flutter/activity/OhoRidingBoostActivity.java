/*
 * Forwards each new intent delivered to this Flutter host activity to the Flutter side as an
 * event. onNewIntent pulls the "url_param" map through extractParams, wraps it with a fixed action
 * tag in an HBRidingEventBean, converts that bean to JSON with JsonUtils and sends it through
 * SparrowEvent on a fixed channel. onPause and onResume catch and print any exception thrown by
 * the parent class instead of letting it propagate.
 */
package com.cytavel.moped.platform.flutter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cytavel.flutter.platform.android.flutterboost.FlutterHostFragmentActivity;
import com.cytavel.publicbundle.utils.JsonUtils;
import com.cytavel.sparrow_event.SparrowEvent;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OhoRidingBoostActivity extends FlutterHostFragmentActivity {

    private static final String channelName = "_hb_ride_riding_surface_channel";
    private static final String actionNewIntent  = "_action_new_intent";
    private static final String paramsKey  = "_params";

    /**
     * Returns an empty map when the intent has no "url_param" extra.
     */
    public Map<String, Object> extractParams(Intent intent) {
        Map<String, Object> params = new HashMap<>();
        if (intent.hasExtra("url_param")) {
            // hasExtra returned true, so the intent has extras and getExtras does not return null
            // here.
            Bundle bundle = intent.getExtras();
            Object serializableMap = bundle.get("url_param");
            // The cast assumes the "url_param" extra is a BoostFlutterActivity.SerializableMap; any
            // other type throws ClassCastException here.
            params = ((BoostFlutterActivity.SerializableMap) serializableMap).getMap();
        }

        return params;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Map<String, Object> params = extractParams(intent);

        // Without "url_param" the params map is empty, so the event still goes out, carrying only
        // the action tag.
        HBRidingEventBean eventBean = new HBRidingEventBean(actionNewIntent, params);
        Map<String, Object> arguments = new HashMap<>();
        // The whole bean travels as one JSON string under paramsKey, not as separate map entries.
        arguments.put(paramsKey, JsonUtils.toJson(eventBean));
        SparrowEvent.getInstance().sendEvent(channelName, arguments);
    }

    @Override
    protected void onPause() {
        // The exception is printed and discarded, so lifecycle handling continues.
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the action and params that JsonUtils serializes for each new-intent event.
     */
    private static class HBRidingEventBean implements Serializable {
        public String action;
        public Map<String, Object> params;

        private HBRidingEventBean(String action, Map<String, Object> params) {
            this.action = action;
            this.params = params;
        }
    }
}
