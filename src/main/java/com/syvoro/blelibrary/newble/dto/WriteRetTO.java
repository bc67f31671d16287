/*
 * Result of one write: a success, failure or timeout status, null until set.
 */
package com.syvoro.blelibrary.newble.dto;

public class WriteRetTO {

    public enum Status {
        SUCCESS,    // 写入成功
        FAILURE,    // 写入失败
        TIMEOUT,    // 写入超时
    }

    private Status status;              // 写入状态

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
