// Stand-in for the carkey hybrid library's answer to a page call (com.carkey.hybrid.entity.HyCallBack), not
// served by any public registry: code, message, data and the page's callback id, sent as JSON.
package com.carkey.hybrid.entity;

public class HyCallBack {
    private int code;
    private String msg;
    private Object data;
    private String callbackId;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public String getCallbackId() { return callbackId; }
    public void setCallbackId(String callbackId) { this.callbackId = callbackId; }
}
