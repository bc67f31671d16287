package com.cytavel.mapbundle;

/**
 * Holds the MapConfig every MapManager reads (the custom style's city name).
 */
public class MapConfigManager {
    private static final MapConfigManager INSTANCE = new MapConfigManager();
    private MapConfig mapConfig;

    public static MapConfigManager getInstance() {
        return INSTANCE;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public void setMapConfig(MapConfig mapConfig) {
        this.mapConfig = mapConfig;
    }
}
