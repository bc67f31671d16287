package com.talrelia.ckubt;

/**
 * UBT存储日志段
 * 主要是批量操作
 *
 */
public interface UbtLogChunk {

    /**
     * 批量形式产生日志
     *
     * @return 日志内容
     */
    String getLogText();

    /**
     * 日志段对应了几条日志
     *
     * @return
     */
    int getLogCounts();

    /**
     * 删除本批日志
     *
     * @return
     */
    boolean delete();
}
