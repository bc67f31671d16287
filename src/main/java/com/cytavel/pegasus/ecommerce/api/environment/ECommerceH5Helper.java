/*
 * Builds URLs for the e-commerce H5 pages. A path prefix comes from the environment name stored in
 * ECommerceComponent, full URLs come from its H5 environment, and query pairs can be appended to
 * an existing URL.
 */
package com.cytavel.pegasus.ecommerce.api.environment;

import android.text.TextUtils;

public class ECommerceH5Helper {

    public static String getEnvPrefix() {
        String envPrefix;
        String env = ECommerceComponent.getInstance().getEnvName();
        // Switching on a null String throws NullPointerException, so envName must be set first;
        // for example "devTest" maps to "dev/", while "pro" or any unknown name gives "".
        switch (env) {
            case "dev": {
                envPrefix = "dev";
                break;
            }
            case "devTest": {
                envPrefix = "dev";
                break;
            }
            case "fat": {
                envPrefix = "fat";
                break;
            }
            case "uat": {
                envPrefix = "uat";
                break;
            }
            case "vuat": {
                envPrefix = "vuat";
                break;
            }
            case "pro":
            default: {
                envPrefix = "";
                break;
            }
        }

        // The slash is added only to a non-empty prefix, so the production result stays an empty
        // string.
        if (!TextUtils.isEmpty(envPrefix)) {
            envPrefix += "/";
        }

        return envPrefix;
    }

    public static String getH5Url(String path) {
        return ECommerceComponent.getInstance().getH5Environment().getH5Url(path);
    }

    public static String appendQueryParams(String oldUrl, String... queryParams) {
        if (TextUtils.isEmpty(oldUrl)) {
            return "";
        }

        if (queryParams == null) {
            return oldUrl;
        }

        // Arguments must come in key,value pairs. For example, ("a?x=1", "k", "v") gives
        // "a?x=1&k=v" and ("a", "k", "v", "m", "n") gives "a?k=v&m=n"; keys and values are
        // appended without URL encoding.
        if (queryParams.length % 2 != 0) {
            throw new IllegalArgumentException("params must be: \"key,value,key,value...\"");
        }

        StringBuilder sb = new StringBuilder();

        boolean urlHasContainsMark = oldUrl.contains("?");

        for (int i = 0; i < queryParams.length; i += 2) {
            if (!urlHasContainsMark && 0 == i) {
                sb.append("?").append(queryParams[i]).append("=").append(queryParams[i + 1]);
            } else {
                sb.append("&").append(queryParams[i]).append("=").append(queryParams[i + 1]);
            }
        }

        return oldUrl + sb.toString();
    }

    /**
     * The secondary, asset and fallback variants all make the same getH5Url call, so they return
     * the same URL as getH5Url for a given path.
     */
    public static String getH5SecondaryUrl(String path) {
        return ECommerceComponent.getInstance().getH5Environment().getH5Url(path);
    }

    public static String getH5AssetUrl(String path) {
        return ECommerceComponent.getInstance().getH5Environment().getH5Url(path);
    }

    public static String getH5FallbackUrl(String path) {
        return ECommerceComponent.getInstance().getH5Environment().getH5Url(path);
    }
}
