/*
 * The body of an unsign request. It says which channel and scene to close and where the action
 * started, matching UnSignContractBean's three fields. It has no defaults, so unset fields stay
 * null.
 */
package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;

/** A no-password (un)sign request. */
public class UnSignContractRequest extends BaseAllPayApiModel {
    private String actionOrigin;
    private String sceneType;
    private String signChannel;

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(String signChannel) {
        this.signChannel = signChannel;
    }
}
