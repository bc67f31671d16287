package com.cytavel.ads.config;

/** Where the user is, for ad requests. */
public abstract class HBAdLocationImpl {
    public abstract String getCityCode();

    public abstract String getAdCode();

    public abstract double getLng();

    public abstract double getLat();
}
