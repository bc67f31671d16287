package com.talrelia.ckubt;

import android.util.Log;

import com.talrelia.ckubt.model.UbtLogData;
import com.talrelia.ckubt.utils.UbtLogFormatUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Post ubt logs to server
 *
 */

public class UBTPostManager {

    private static final String TAG = "UBTPostManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String[] LOG_LEVELS = {"info", "debug", "error"};
    private static final int POST_LIMIT = 50;
    private final OkHttpClient client = new OkHttpClient();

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
        return post(ubtServerUrl, uploadContent);
    }

    public boolean postEventsToServer() {
        return postEventsToServer(ubtServerUrl);
    }

    /**
     * Sends the stored logs level by level, in chunks of at most POST_LIMIT. A chunk is deleted only after the
     * server accepted it; the first refused chunk ends the upload, so it and the rest stay stored.
     */
    public boolean postEventsToServer(String ubtServerUrl) {
        UbtLogStorage storage = UBTEventRecorder.getInstance().getLogStorage();
        for (String level : LOG_LEVELS) {
            UbtLogChunk chunk;
            while ((chunk = storage.getLatestUbtLogs(level, POST_LIMIT)).getLogCounts() > 0) {
                if (!post(ubtServerUrl, chunk.getLogText()) || !chunk.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * POSTs the JSON body to the url; true when the server answers with a 2xx status.
     */
    private boolean post(String url, String content) {
        if (url == null || content == null) {
            return false;
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, content)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "post ubt logs error!", e);
            return false;
        }
    }


}
