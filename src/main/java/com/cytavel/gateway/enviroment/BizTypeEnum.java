package com.cytavel.gateway.enviroment;

/**
 * The businesses with a gateway client of their own; {@link #getBizType()} names the client and
 * its url setting.
 */
public enum BizTypeEnum {
    PLATFORM("platform"),
    BIKE("bike"),
    EBIKE("ebike"),
    HITCH("hitch"),
    TAXI("taxi"),
    ECOTAXI("ecotaxi"),
    STATION("station"),
    MARKETING("marketing"),
    HOTEL("hotel"),
    HICTHREGISTERGW("hitchregistergw");

    private final String bizType;

    BizTypeEnum(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }
}
