package com.cytavel.hiubt.utils;

import com.talrelia.ckubt.utils.SystemUtils;

/**
 * The device's address as the UBT logs record it.
 */
public class WANIPHelper {

    public static String getWanIp() {
        return SystemUtils.getIp();
    }
}
