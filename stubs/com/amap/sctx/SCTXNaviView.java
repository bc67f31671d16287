// Stands in for AMap's SCTX SDK navigation view (not served): the driver's shared-trip view over an AMap map
// (a TextureMapView). It keeps the options and listener it is given and the view mode (0 the shared-trip
// overview, 1 navigation); a mode change is told to the listener, the overview button tells its clicks.
package com.amap.sctx;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

public class SCTXNaviView extends FrameLayout {
    private final TextureMapView mapView;
    private SCTXNaviViewOptions options = new SCTXNaviViewOptions();
    private SCTXNaviViewListener listener;
    private int viewMode = 0;

    public SCTXNaviView(Context context) {
        this(context, null);
    }

    public SCTXNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new TextureMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void onCreate(Bundle state) { mapView.onCreate(state); }
    public void onResume() { mapView.onResume(); }
    public void onPause() { mapView.onPause(); }
    public void onDestroy() { mapView.onDestroy(); }
    public void onSaveInstanceState(Bundle state) { mapView.onSaveInstanceState(state); }

    public void setLazyOverviewButtonView(View button) {
        if (button != null) {
            button.setOnClickListener(v -> {
                if (listener != null) listener.onOverviewButtonClick();
            });
        }
    }

    public void setSCTXNaviViewListener(SCTXNaviViewListener listener) {
        this.listener = listener;
    }

    public void setSCTXNaviViewOptions(SCTXNaviViewOptions options) {
        if (options != null) this.options = options;
    }

    /** 0: shared-trip overview, 1: navigation. */
    public void changeViewMode(int mode) {
        viewMode = mode;
        if (listener != null) listener.onViewModeChange(0, mode);
    }

    /** Puts the camera back to following the car; the SDK's camera engine is not rebuilt here. */
    public void recoverLockMode() {
    }

    public int getCurrentViewMode() {
        return viewMode;
    }
}
