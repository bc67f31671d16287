// Stands in for AMap's pickup-spot SDK recommend-spot manager (com.amap.pickupspot, not served). It
// keeps the settings the app gives it; AMap's spot service is not here, so a spot request is answered
// through the request listener with a code other than 10000 and the attach callback reports a
// failed attach (no spot, no address).
package com.amap.pickupspot;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.sctx.PrivacyStatusListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendSpotManager {
    /** The answer code of a request the stand-in cannot serve. */
    public static final int CODE_NO_SERVICE = -1;

    public interface AttachRecommendSpotCallback {
        void attachedRecommendSpot(RecommendSpotInfo info);

        void attachedRecommendSpotFailed(RegeocodeAddress address);
    }

    public interface OnAreaChangedListener {
        void onAreaChanged(List<AreaInfo> list);

        void onSelectedArea(AreaInfo areaInfo);
    }

    private final Context context;
    private final AMap map;
    private final RecommendSpotOptions options;
    /** The spots on the map now (the app reads this field by name). */
    private final List<RecommendSpot> g = new ArrayList<>();

    private int searchRadius;
    private int spotCount;
    private boolean autoAttach;
    private boolean areaAdsorb;
    private int attachDistance;
    private int zoomLevel;
    private long customTimeout;
    private int displayMode;
    private IRecommendSpotProvider provider;
    private String selectedArea;
    private boolean destroyed;
    private AttachRecommendSpotCallback attachCallback;
    private OnAreaChangedListener areaListener;
    private RequestRecommendSpotListener requestListener;

    public RecommendSpotManager(Context context, AMap map, RecommendSpotOptions options,
                                PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.options = options;
    }

    public void setRecommendSpotSearchRadius(int radius) { searchRadius = radius; }
    public void setSpotCount(int count) { spotCount = count; }
    public void setAutoAttachEnable(boolean enable) { autoAttach = enable; }
    public void setBusinessAreaAdsorbEnable(boolean enable) { areaAdsorb = enable; }
    /** Metres within which the map snaps to a spot; the second value is the SDK's attach mode. */
    public void setAttachDistance(int distance, int mode) { attachDistance = distance; }
    public void setZoomLevel(int level) { zoomLevel = level; }
    public void setRequestCustomRecommendSpotTimeout(long timeout) { customTimeout = timeout; }
    public void setRecommendSpotDisplayMode(int mode) { displayMode = mode; }
    /** The app's own spot source, or null for the SDK's. */
    public void setRecommendSpotProvider(IRecommendSpotProvider provider) { this.provider = provider; }
    public void setAttachRecommendSpotCallback(AttachRecommendSpotCallback callback) { attachCallback = callback; }
    public void setOnAreaChangedListener(OnAreaChangedListener listener) { areaListener = listener; }
    public void setRequestRecommendSpotListener(RequestRecommendSpotListener listener) { requestListener = listener; }
    public void selectArea(String areaId) { selectedArea = areaId; }

    /** Asks for the spots around {@code latLng} (the SDK's spelling). */
    public void requestRecommendSport(LatLng latLng) {
        if (destroyed || latLng == null) {
            return;
        }
        g.clear();
        if (requestListener != null) {
            requestListener.onRequestRecommendSpot(CODE_NO_SERVICE, "no recommend spot service");
        }
        if (autoAttach && attachCallback != null) {
            attachCallback.attachedRecommendSpotFailed(null);
        }
    }

    public void clearRecommendSpots() { g.clear(); }

    /** True while the map centre is snapped to a spot; the stand-in has no spots to snap to. */
    public boolean isAttached() { return false; }

    /** The map is moving; spots are asked for once it settles. */
    public void onCameraChange(CameraPosition position) { }

    public void onCameraChangeFinish(CameraPosition position) {
        if (position != null) {
            requestRecommendSport(position.target);
        }
    }

    public void destroy() {
        destroyed = true;
        g.clear();
        attachCallback = null;
        areaListener = null;
        requestListener = null;
    }
}
