// Stands in for AMap's pickup-spot SDK recommend-spot manager (com.amap.pickupspot, not served).
package com.amap.pickupspot;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.sctx.PrivacyStatusListener;

public class RecommendSpotManager {
    private final Context context;
    private final AMap map;
    private final RecommendSpotOptions options;

    public RecommendSpotManager(Context context, AMap map, RecommendSpotOptions options,
                                PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.options = options;
    }
}
