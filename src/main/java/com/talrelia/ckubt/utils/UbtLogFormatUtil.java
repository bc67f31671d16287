package com.talrelia.ckubt.utils;

import com.talrelia.ckubt.model.UbtLogData;

import java.util.Collections;
import java.util.Date;

/**
 * The upload body: a JSON array of "level,yyyy-MM-dd HH:mm:ss.SSS,type,log" strings, as stored logs are sent.
 */
public class UbtLogFormatUtil {

    /**
     * One log in the upload body; its type code is that of stored logs (info 3, debug and error 2).
     */
    public static String convertToUploadFormat(String eventType, UbtLogData ubtLogData) {
        int ubtType = "info".equals(eventType) ? 3 : "debug".equals(eventType) || "error".equals(eventType) ? 2 : 0;
        String line = eventType + "," + DateTimeUtils.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS") + "," + ubtType + "," + JSONUtils.toJson(ubtLogData);
        return JSONUtils.toJson(Collections.singletonList(line));
    }
}
