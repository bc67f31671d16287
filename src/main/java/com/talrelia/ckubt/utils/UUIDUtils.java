package com.talrelia.ckubt.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * A new random id, 32 hex digits without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
