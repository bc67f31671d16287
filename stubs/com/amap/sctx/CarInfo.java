// Stands in for AMap's SCTX SDK: the driver's vehicle as sent with a route calculation.
package com.amap.sctx;

public class CarInfo {
    private String plateNumber;
    private int vehicleType;
    private int powerType;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getPowerType() {
        return powerType;
    }

    public void setPowerType(int powerType) {
        this.powerType = powerType;
    }
}
