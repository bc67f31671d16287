package com.cytavel.mapbundle.base;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

/**
 * The app's AMap location client; MapFactory builds one per request.
 */
public class HLLocationClient extends AMapLocationClient {
    public HLLocationClient(Context context) throws Exception {
        super(context);
    }
}
