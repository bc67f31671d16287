/*
 * Request base that adds an OS field defaulting to "Android" and overrides the clientId accessors;
 * since the setter discards its argument, getClientId always returns null.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.BaseApiModel;

public class BaseAllPayApiModel extends BaseApiModel {

    private String clientId;

    private String currentSdkOS = "Android";

    public String getCurrentSdkOS() {
        return currentSdkOS;
    }

    public void setCurrentSdkOS(String currentSdkOS) {
        this.currentSdkOS = currentSdkOS;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    // clientId is intentionally never stored
    @Override
    public void setClientId(String clientId) {

    }

}
