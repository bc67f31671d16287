/*
 * Subclasses add their own fields and are posted whole. Every common value is copied from the
 * shared config once, in the constructor. A token or ticket stored after a request object is built
 * does not reach it, and the setters override a value for that one request only.
 */
package com.cytavel.networking.http.core;

/**
 * A gateway request. Its action comes from {@link ActionValue} and the common fields from
 * {@link FetchProxy}'s config when the request is built; the converter posts all of its fields as
 * one JSON object.
 */
public class BaseApiModel {
    private String action;
    private String token;
    private String ticket;
    private String version;
    private String systemCode;
    private String clientId;
    private String __sysTag;

    public BaseApiModel() {
        // getClass() returns the concrete request class. ActionValue is not marked @Inherited, so
        // a subclass of an annotated request that lacks its own annotation gets a null action.
        ActionValue actionValue = getClass().getAnnotation(ActionValue.class);
        // With no annotation the action stays null, and the mapper Fetch builds leaves null fields
        // out of the JSON, so no action key is sent.
        action = actionValue == null ? null : actionValue.value();
        FetchConfig config = FetchProxy.getConfig();
        // Reads the token while building the request, so a request made before sign-in carries no
        // token even if it is sent after.
        token = config.getAuthInfo().getToken();
        ticket = config.getAuthInfo().getTicket();
        version = config.getVersion();
        systemCode = config.getSystemCode();
        clientId = config.getClientId();
        __sysTag = config.getSysTag();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String get__sysTag() {
        return __sysTag;
    }

    public void set__sysTag(String sysTag) {
        this.__sysTag = sysTag;
    }
}
