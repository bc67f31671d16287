/*
 * Decides WebView permission requests, such as camera or microphone, by comparing the requesting
 * origin with the two addresses in the activity's launch intent. A matching origin receives every
 * resource it asked for; any other origin is refused.
 */
package cn.com.raldato.spdbpay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public class PayChromeClient  extends WebChromeClient{

    private Activity activity;

    public PayChromeClient(Activity activity) {
        this.activity = activity;
    }


    // Only the pay pages the activity was started with (redirect and post address) get what they ask for.
    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        Bundle bundle = activity.getIntent().getExtras();
        Uri origin = permissionRequest.getOrigin();
        if (sameOrigin(origin, bundle.getString("redirect_address_custom", ""))
                || sameOrigin(origin, bundle.getString("post_address_custom", ""))) {
            permissionRequest.grant(permissionRequest.getResources());
        } else {
            permissionRequest.deny();
        }
    }

    private static boolean sameOrigin(Uri origin, String url) {
        Uri page = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equals(origin.getScheme())
                && page.getAuthority() != null && page.getAuthority().equals(origin.getAuthority());
    }
}
