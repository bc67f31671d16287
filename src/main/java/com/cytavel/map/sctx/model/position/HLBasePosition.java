package com.cytavel.map.sctx.model.position;

/**
 * One fix of the driver's position as it is uploaded.
 */
public class HLBasePosition {
    private double lat;
    private double lng;
    private long timestamp;
    private float accuracy;
    private float speed;
    private float bearing;
    private long locTimestamp;
    private int locationType;
    private double altitude;
    private float verticalAccuracy;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public float getAccuracy() { return accuracy; }
    public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public long getLocTimestamp() { return locTimestamp; }
    public void setLocTimestamp(long locTimestamp) { this.locTimestamp = locTimestamp; }
    public int getLocationType() { return locationType; }
    public void setLocationType(int locationType) { this.locationType = locationType; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getVerticalAccuracy() { return verticalAccuracy; }
    public void setVerticalAccuracy(float verticalAccuracy) { this.verticalAccuracy = verticalAccuracy; }
}
