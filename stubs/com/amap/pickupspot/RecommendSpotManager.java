// Stands in for AMap's pickup-spot SDK recommend-spot manager (com.amap.pickupspot, not served).
package com.amap.pickupspot;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.sctx.PrivacyStatusListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendSpotManager {
    private final Context context;
    private final AMap map;
    private final RecommendSpotOptions options;
    /** The spots on the map now (the app reads this field by name). */
    private final List<RecommendSpot> g = new ArrayList<>();

    public RecommendSpotManager(Context context, AMap map, RecommendSpotOptions options,
                                PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.options = options;
    }
}
