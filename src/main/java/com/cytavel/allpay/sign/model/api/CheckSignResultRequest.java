/*
 * The body of PaySignService.querySignResult. GetBalanceSignResultHelper sets sceneList to a
 * single entry, the balance scene.
 */
package com.cytavel.allpay.sign.model.api;

import java.util.List;

/** Asks queryMainBodySignCustList which of these scenes are signed. */
public class CheckSignResultRequest extends com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel {
    private List<String> sceneList;

    public List<String> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<String> sceneList) {
        this.sceneList = sceneList;
    }
}
