package com.cytavel.allpay.paycomponent.model.entity;

/** How a channel is to be called: its params, url and method (HERF: open as a page). */
public class CredentialData implements java.io.Serializable {
    private String params;
    private String url;
    private String method;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
