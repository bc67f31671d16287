/*
 * Result of one read: the raw packets received, the text parsed from them and a status. bytesList
 * starts empty, and its getter returns the live list, so a reader adds packets to it directly.
 * stringData and status stay null until set.
 */
package com.syvoro.blelibrary.newble.dto;

import java.util.ArrayList;
import java.util.List;

public class ReadRetTO {

    public enum Status {
        SUCCESS,    // 读取成功
        FAILURE,    // 读取失败
        TIMEOUT,    // 读取超时
    }

    private List<byte[]> bytesList = new ArrayList<>();    // 收到的原始数据包

    private String stringData;          // 解析后的数据

    private Status status;              // 读取状态

    public List<byte[]> getBytesList() {
        return bytesList;
    }

    public String getStringData() {
        return stringData;
    }

    public void setStringData(String stringData) {
        this.stringData = stringData;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
