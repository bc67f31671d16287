// Stands in for AMap's pickup-spot SDK area style (com.amap.pickupspot, not served): the fill, stroke
// colour and stroke width a business area polygon is drawn with.
package com.amap.pickupspot;

public class AreaStyle {
    private int fillColor;
    private int strokeColor;
    private int strokeWidth;

    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public int getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; }
}
