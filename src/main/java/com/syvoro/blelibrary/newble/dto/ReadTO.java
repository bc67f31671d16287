/*
 * A read request, holding only its timeout in seconds, set at construction.
 */
package com.syvoro.blelibrary.newble.dto;

public class ReadTO {

    private long timeoutSecond;             // 读取超时，单位秒

    public ReadTO(long timeoutSecond) {
        this.timeoutSecond = timeoutSecond;
    }

    public long getTimeoutSecond() {
        return timeoutSecond;
    }
}
