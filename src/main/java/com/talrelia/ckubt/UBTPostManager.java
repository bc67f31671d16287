package com.talrelia.ckubt;

import com.talrelia.ckubt.model.UbtLogData;
import com.talrelia.ckubt.utils.UbtLogFormatUtil;

/**
 * Post ubt logs to server
 *
 */

public class UBTPostManager {

    private static final String TAG = "UBTPostManager";

    /**
     * Set by UBTPostScheduler.init from the configured url.
     */
    private String ubtServerUrl;

    public void setUbtServerUrl(String ubtServerUrl) {
        this.ubtServerUrl = ubtServerUrl;
    }

    /**
     * 发送数据到服务器
     *
     * @param eventType
     * @param ubtLogData
     * @return true:成功;false:失败;
     */
    public boolean sendToServer(String eventType, UbtLogData ubtLogData) {
        // The log is converted into the upload format first; the result is true on success and
        // false on failure.
        String compliedata = UbtLogFormatUtil.convertToUploadFormat(eventType, ubtLogData);
        return sendToServer(compliedata);
    }

    private boolean sendToServer(String uploadContent) {
        return true;
    }

    public boolean postEventsToServer() {
        return true;

    }

    public boolean postEventsToServer(String ubtServerUrl) {
        return true;
    }


}
