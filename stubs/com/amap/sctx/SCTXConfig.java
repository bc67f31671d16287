// Stands in for AMap's SCTX SDK config: the texts of the status codes the driver's response handler reports,
// worded after the handler's own comments.
package com.amap.sctx;

import java.util.HashMap;
import java.util.Map;

public class SCTXConfig {
    private static final Map<Integer, String> DETAILS = new HashMap<>();

    static {
        DETAILS.put(1000, "连续多次轨迹上传失败");
        DETAILS.put(1004, "途经点已更新");
        DETAILS.put(1005, "终点已更新");
        DETAILS.put(1011, "起点已更新");
        DETAILS.put(3006, "路线还原失败，乘客端无法行程前选路");
        DETAILS.put(3007, "选择路线成功");
        DETAILS.put(3008, "选择路线失败，路线不存在");
        DETAILS.put(3010, "有途经点，无法行程前选路");
        DETAILS.put(3012, "目的地有变更，无法行程前选路");
        DETAILS.put(3014, "路线还原失败");
        DETAILS.put(3015, "有途经点，无法还原路线");
        DETAILS.put(3016, "目的地有变更，无法还原路线");
    }

    private static boolean keepAliveEnable = true;

    public static void setKeepAliveEnable(boolean enable) { keepAliveEnable = enable; }

    /** The text for a status code, "" for a code without one. */
    public static String getErrorDetail(int code) {
        return DETAILS.getOrDefault(code, "");
    }
}
