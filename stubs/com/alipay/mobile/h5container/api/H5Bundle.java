// Stand-in for mPaaS Nebula's page start bundle (com.alipay.mobile.h5container.api.H5Bundle), no public
// registry serves it: the params a page starts with.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Bundle {
    private Bundle params;

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }
}
