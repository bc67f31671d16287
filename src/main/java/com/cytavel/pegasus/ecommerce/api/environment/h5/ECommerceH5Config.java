/*
 * Fixed H5 base URLs: a default host, an alternate host, and an app-specific path on the default
 * host.
 */
package com.cytavel.pegasus.ecommerce.api.environment.h5;

public class ECommerceH5Config {
    public static final String H5_BASE_URL = "https://m.ecommerce.example/ebike-h5/";
    public static final String H5_BASE_URL_TTBIKE = "https://m.ebike-alt.example/ebike-h5/";
    public static final String H5_APP_BASE_URL = "https://m.ecommerce.example/AppEBikeH5/";
}
