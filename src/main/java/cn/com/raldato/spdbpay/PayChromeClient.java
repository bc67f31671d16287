package cn.com.raldato.spdbpay;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public class PayChromeClient  extends WebChromeClient{

    private Activity activity;

    public PayChromeClient(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        permissionRequest.grant(permissionRequest.getResources());
    }
}
