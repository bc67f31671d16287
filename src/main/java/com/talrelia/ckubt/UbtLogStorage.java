package com.talrelia.ckubt;

import com.talrelia.ckubt.model.UbtLogData;

/**
 * UBT存储日志
 *
 */
public interface UbtLogStorage {

    /**
     * 保存日志
     *
     * @param ubtEventType
     * @param ubtLogData
     */
    void save(String ubtEventType, UbtLogData ubtLogData);

    /**
     * 获取所有未上传的日志条数
     *
     * @return
     */
    int totalUbtLogCount();

    /**
     * 通过日期获取最新的日志
     *
     * @param timeString
     * @param limitSize
     * @return
     */
    UbtLogChunk getLatestUbtLogs(String timeString, int limitSize);

}
