package com.cytavel.map.sctx.driver.model;

import com.cytavel.map.sctx.enum_.HLSCTXPointType;

/**
 * A passenger's new pick-up (START) or drop-off (END) point, for the driver order it belongs to.
 */
public class HLSCTXUpdatePointEntity {
    private String driverOrderId = "";
    private String paxOrderId = "";
    private HLSCTXPosition point;
    private HLSCTXPointType pointType = HLSCTXPointType.END;

    public String getDriverOrderId() { return driverOrderId; }
    public void setDriverOrderId(String driverOrderId) { this.driverOrderId = driverOrderId; }
    public String getPaxOrderId() { return paxOrderId; }
    public void setPaxOrderId(String paxOrderId) { this.paxOrderId = paxOrderId; }
    public HLSCTXPosition getPoint() { return point; }
    public void setPoint(HLSCTXPosition point) { this.point = point; }
    public HLSCTXPointType getPointType() { return pointType; }
    public void setPointType(HLSCTXPointType pointType) { this.pointType = pointType; }
}
