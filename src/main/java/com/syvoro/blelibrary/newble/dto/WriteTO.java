/*
 * A write request: the packets to write in list order and a timeout in seconds. The list is kept
 * as given, not copied.
 */
package com.syvoro.blelibrary.newble.dto;

import java.util.List;

public class WriteTO {

    private List<byte[]> bytesList;     // 按顺序写入的数据包

    private long timeoutSecond;         // 写入超时，单位秒

    public WriteTO(List<byte[]> bytesList, long timeoutSecond) {
        this.bytesList = bytesList;
        this.timeoutSecond = timeoutSecond;
    }

    public List<byte[]> getBytesList() {
        return bytesList;
    }

    public long getTimeoutSecond() {
        return timeoutSecond;
    }
}
