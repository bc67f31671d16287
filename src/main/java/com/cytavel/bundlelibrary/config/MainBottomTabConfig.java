package com.cytavel.bundlelibrary.config;

/** Keys of the main page's bottom tabs, under which bundles register them. */
public class MainBottomTabConfig {
    /** The wallet tab. */
    public static final String i = "wallet";
    /** The mine tab. */
    public static final String j = "mine";
    /** The home (travel) tab's position. */
    public static final int HOME_TAB_INDEX = 0;

    private MainBottomTabConfig() {
    }
}
