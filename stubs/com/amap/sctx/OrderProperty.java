// Stands in for AMap's SCTX SDK order property (not served): the order's type (0 one passenger, 1 carpool),
// its id as the SDK gets it, and the car.
package com.amap.sctx;

public class OrderProperty {
    private final int orderType;
    private final String orderId;
    private CarInfo carInfo;
    private UserInfo userInfo;

    public OrderProperty(int orderType, String orderId, UserInfo userInfo) {
        this(orderType, orderId);
        this.userInfo = userInfo;
    }

    public int getOrderType() { return orderType; }
    public String getOrderId() { return orderId; }
    public UserInfo getUserInfo() { return userInfo; }

    public OrderProperty(int orderType, String orderId) {
        this.orderType = orderType;
        this.orderId = orderId;
    }

    public CarInfo getCarInfo() { return carInfo; }
    public void setCarInfo(CarInfo carInfo) { this.carInfo = carInfo; }
}
