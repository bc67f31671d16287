/*
 * A process-wide holder of one line colour and width, starting at the same defaults as
 * RouteOverlay. setLineStyle changes both values together for every caller of getInstance().
 */
package com.cytavel.mapbundle.overlay;

/**
 * Colour and width of every walk route drawn.
 */
public class WalkOverlayStyleManager {
    private static final WalkOverlayStyleManager INSTANCE = new WalkOverlayStyleManager();
    private int lineColor = 0xFF0B82F1;
    private float lineWidth = 18f;

    public static WalkOverlayStyleManager getInstance() {
        return INSTANCE;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineStyle(int color, float width) {
        this.lineColor = color;
        this.lineWidth = width;
    }
}
