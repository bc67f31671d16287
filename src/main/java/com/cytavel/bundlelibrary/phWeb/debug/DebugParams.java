/*
 * Carries a page's launch options and load times from the H5 host to DebugTabActivity as one
 * Serializable intent extra, where Gson prints it as JSON. Every field starts at null, false or 0
 * and changes only through its setter. Nothing checks the values or links one field to another.
 */
package com.cytavel.bundlelibrary.phWeb.debug;

import java.io.Serializable;

/** What the H5 host was opened with and its load times, shown by the debug screen. */
public class DebugParams implements Serializable {
    private String url;
    private String title;
    private boolean containerReuseOpen;
    private String loadingUrl;
    private int loadingRes;
    private boolean needDefaultErrorPage;
    /**
     * Kept as a String, so Gson prints it as one quoted value rather than nested JSON, even when
     * its text is JSON.
     */
    private String preRequestConfig;
    private boolean resourceOptimizeOpen;
    private boolean showProgressView;
    private boolean showTopBar;
    private int offlineStatus;
    /**
     * The three times are kept as given, as raw longs. Nothing here converts them or works out the
     * gaps between them.
     */
    private long loadStartTimes;
    private long inWebViewTimes;
    private long loadSuccessTimes;

    /**
     * Gson reads the private fields by reflection, not through these accessors, so the debug
     * screen shows each field under its own name. Renaming a field renames its JSON key, and logic
     * added to a getter does not reach the screen.
     */
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isContainerReuseOpen() { return containerReuseOpen; }
    public void setContainerReuseOpen(boolean containerReuseOpen) { this.containerReuseOpen = containerReuseOpen; }
    public String getLoadingUrl() { return loadingUrl; }
    public void setLoadingUrl(String loadingUrl) { this.loadingUrl = loadingUrl; }
    public int getLoadingRes() { return loadingRes; }
    public void setLoadingRes(int loadingRes) { this.loadingRes = loadingRes; }
    public boolean isNeedDefaultErrorPage() { return needDefaultErrorPage; }
    public void setNeedDefaultErrorPage(boolean needDefaultErrorPage) { this.needDefaultErrorPage = needDefaultErrorPage; }
    public String getPreRequestConfig() { return preRequestConfig; }
    public void setPreRequestConfig(String preRequestConfig) { this.preRequestConfig = preRequestConfig; }
    public boolean isResourceOptimizeOpen() { return resourceOptimizeOpen; }
    public void setResourceOptimizeOpen(boolean resourceOptimizeOpen) { this.resourceOptimizeOpen = resourceOptimizeOpen; }
    public boolean isShowProgressView() { return showProgressView; }
    public void setShowProgressView(boolean showProgressView) { this.showProgressView = showProgressView; }
    public boolean isShowTopBar() { return showTopBar; }
    public void setShowTopBar(boolean showTopBar) { this.showTopBar = showTopBar; }
    public int getOfflineStatus() { return offlineStatus; }
    public void setOfflineStatus(int offlineStatus) { this.offlineStatus = offlineStatus; }
    public long getLoadStartTimes() { return loadStartTimes; }
    public void setLoadStartTimes(long loadStartTimes) { this.loadStartTimes = loadStartTimes; }
    public long getInWebViewTimes() { return inWebViewTimes; }
    public void setInWebViewTimes(long inWebViewTimes) { this.inWebViewTimes = inWebViewTimes; }
    public long getLoadSuccessTimes() { return loadSuccessTimes; }
    public void setLoadSuccessTimes(long loadSuccessTimes) { this.loadSuccessTimes = loadSuccessTimes; }
}
