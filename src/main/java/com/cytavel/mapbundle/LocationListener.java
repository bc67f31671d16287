package com.cytavel.mapbundle;

import com.amap.api.location.AMapLocation;

/**
 * Result of one location request made through {@link LocationManager}.
 */
public interface LocationListener {
    void onLocationSuccess(AMapLocation location);

    void onLocationFail(int errorCode, String msg);
}
