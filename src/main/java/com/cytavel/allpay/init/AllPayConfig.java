/*
 * Mutable settings the host fills in before use: two strings and two debug flags, plus the host's
 * hooks for location, pay switches, per-channel polling, icon loading, toasts and balance. Besides
 * the field getters it exposes getSwitchConfig and getLoadIconListener, and each of these reads an
 * existing field rather than a separate one.
 */
package com.cytavel.allpay.init;

import com.cytavel.allpay.init.entity.ChannelQueryConfig;

import java.util.Map;

/** What the host app gives the pay library at start-up (HelloAllPay.init). */
public class AllPayConfig {
    /**
     * systemCode and wxAppId start as empty strings rather than null, so reading them before a
     * setter runs does not give null.
     */
    private String systemCode = "";
    private String wxAppId = "";
    private boolean debug;
    /**
     * Set apart from debug: setDebug(true) alone leaves this true.
     */
    private boolean debugToolDisabled = true;
    /**
     * The object fields, from here through balanceInfo, stay null until the host sets them, so
     * readers must allow for null.
     */
    private IAllPayLocationInfo locationInfo;
    private PaySwitchConfig paySwitchConfig;
    /**
     * Maps a string key to one ChannelQueryConfig; the map itself is null until set.
     */
    private Map<String, ChannelQueryConfig> queryConfigs;
    private ILoadIconListener iconListener;
    private IToastMsgListener toastListener;
    private IBalanceInfo balanceInfo;

    public String getSystemCode() { return systemCode; }
    public void setSystemCode(String systemCode) { this.systemCode = systemCode; }
    public String getWxAppId() { return wxAppId; }
    public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
    /** The pre-cashier's debug tools stay off unless a debug host turns them on. */
    public boolean isDebugToolDisabled() { return debugToolDisabled; }
    public void setDebugToolDisabled(boolean disabled) { this.debugToolDisabled = disabled; }
    public IAllPayLocationInfo getLocationInfo() { return locationInfo; }
    public void setLocationInfo(IAllPayLocationInfo locationInfo) { this.locationInfo = locationInfo; }
    public PaySwitchConfig getPaySwitchConfig() { return paySwitchConfig; }
    public void setPaySwitchConfig(PaySwitchConfig config) { this.paySwitchConfig = config; }
    /** Same switches as {@link #getPaySwitchConfig()}, the name the cashier views use. */
    public PaySwitchConfig getSwitchConfig() { return paySwitchConfig; }
    public Map<String, ChannelQueryConfig> getQueryConfigs() { return queryConfigs; }
    public void setQueryConfigs(Map<String, ChannelQueryConfig> queryConfigs) { this.queryConfigs = queryConfigs; }
    public ILoadIconListener getIconListener() { return iconListener; }
    public void setIconListener(ILoadIconListener iconListener) { this.iconListener = iconListener; }
    /** Same loader as {@link #getIconListener()}. */
    public ILoadIconListener getLoadIconListener() { return iconListener; }
    public IToastMsgListener getToastListener() { return toastListener; }
    public void setToastListener(IToastMsgListener toastListener) { this.toastListener = toastListener; }
    public IBalanceInfo getBalanceInfo() { return balanceInfo; }
    public void setBalanceInfo(IBalanceInfo balanceInfo) { this.balanceInfo = balanceInfo; }
}
