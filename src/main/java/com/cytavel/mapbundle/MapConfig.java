/*
 * Holds map constants (a preferences key and search radii in the units callers use) and a mutable
 * city name that MapManager applies as the custom map style id when non-empty.
 */
package com.cytavel.mapbundle;

public class MapConfig {

    public static final String KEY_LAST_LOCATION_CITY = "sp_last_location_city";

    public static final int SEARCH_RADIUS_NEAR = 800;
    public static final int SEARCH_RADIUS_MID = 300;
    public static final int SEARCH_RADIUS_FAR = 3000;

    private String cityName = "";

    public static final float DEFAULT_ZOOM = 18f;//默认缩放比例

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

}
