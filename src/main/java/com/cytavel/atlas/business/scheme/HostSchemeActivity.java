package com.cytavel.atlas.business.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.navi.R;
import com.cytavel.atlas.business.portal.PortalActivity;
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl;
import com.cytavel.atlas.business.scheme.versioncontrol.SchemeVersionControlActivity;
import com.cytavel.bifrost.services.BiFrostServiceManager;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.publicbundle.utils.EmptyUtils;
import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.router.HelloRouter;
import com.cytavel.router.HelloUriRequest;
import com.cytavel.router.listener.OnCompleteListener;

public class HostSchemeActivity extends FragmentActivity {

    /**
     * The businessType query parameter is copied into an extra of the same name, but only when
     * non-empty; for example, ?businessType=2 yields the extra businessType="2".
     */
    private Intent buildPortalIntent() {
        Intent intent = new Intent(this, PortalActivity.class);
        Uri data = getIntent().getData();

        String type = null;
        if (data != null) {
            type = data.getQueryParameter("businessType");
        }
        if (!TextUtils.isEmpty(type)) {
            try {
                intent.putExtra("businessType", type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Forwards the original URI to the named class. If startActivity throws, for example because
     * no such activity is installed, the error is printed and the caller carries on.
     */
    private void launchSchemeTarget(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        try {
            intent.setData(getIntent().getData());
            startActivity(intent);
            // Disables the transition animation so the hand-off is not visible.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测链接要求的最低版本与当前版本大小
     *
     * @return 返回true，代表当前版本低于目标版本，需阻止并提示用户升级
     */
    private boolean isVersionTooLow(Context context, Uri uri) {
        if (uri != null) {
            String minVersion = uri.getQueryParameter("minVersion");
            String currentVersion = AppUtils.getVersionName(context);
            // A missing or empty minVersion never blocks; only a compareVersion result of exactly
            // -1 does.
            if (EmptyUtils.isNotEmpty(minVersion)) {
                if (AppUtils.compareVersion(currentVersion, minVersion) == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleSchemeData() {
        Uri rootUri = getIntent().getData();
        if (rootUri == null) {
            finish();
            return;
        }

        String scheme = rootUri.getScheme();
        String host = rootUri.getHost();

        if ("cytavel".equals(scheme)
                && "cytavel.com".equals(host)) {

            String target = rootUri.getPath();
            if (TextUtils.isEmpty(target)) {
                finish();
                return;
            }
            String adSource = rootUri.getQueryParameter("adSource");

            // If the name returned is another activity, the app is already running and the path is
            // routed directly. If it is this activity or null, the app is relaunched with the full
            // URI in schemePath.
            String firstActivityName = SystemUtils.getFirstActivityName(this, false);

            if (firstActivityName != null
                    && !firstActivityName.equalsIgnoreCase(HostSchemeActivity.this.getClass().getName())) {
                routeToTarget(target,adSource);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("schemePath", rootUri.toString());
                SystemUtils.launchApp(this, getPackageName(), bundle);
            }
            // Finished in both branches; this activity never stays on screen.
            finish();
        } else {
            finish();
        }
    }

    public Intent createRouteIntent(String target,String adSource){
        Intent intent = null;
        // target is non-empty here because handleSchemeData returns earlier on an empty path; a
        // null string in this switch would throw.
        switch (target)
        {
            case "/main":
            {
                intent = buildPortalIntent();
                // CLEAR_TOP, together with SINGLE_TOP added in routeToTarget, brings back an
                // existing PortalActivity and closes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("adSource",adSource);
            }
            break;
            case "/scan_qr":    //二维码 扫描
            {
                intent = new Intent(this, PortalActivity.class);
                intent.putExtra("scanQR", true);
                intent.putExtra("adSource",adSource);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            break;
            default:
            {
                // Any other path is offered to every module's scheme activity in this order, each
                // with the same URI, and the method returns null.
                launchSchemeTarget("com.cytavel.userbundle.business.scheme.UserSchemeActivity");
                launchSchemeTarget("com.cytavel.advertbundle.business.scheme.AdvertSchemeActivity");
                launchSchemeTarget("com.cytavel.bike.business.scheme.BikeSchemeActivity");
                launchSchemeTarget("com.cytavel.moments.business.scheme.MTSchemeActivity");
                launchSchemeTarget("com.cytavel.evehicle.business.scheme.EVehicleSchemeActivity");
                launchSchemeTarget("com.cytavel.hitch.business.scheme.HitchSchemeActivity");
                launchSchemeTarget("com.cytavel.express.business.scheme.ExpressSchemeActivity");
                launchSchemeTarget("com.cytavel.ecoexpress.business.scheme.EcoSchemeActivity");
                launchSchemeTarget("com.cytavel.ecodriver.business.scheme.EcoDriverSchemeActivity");
                launchSchemeTarget("com.chengle.lib.game.scheme.HbGameSchemeActivity");
                launchSchemeTarget("com.cytavel.h5offline.scheme.HybridSchemeActivity");
            }
        }
        return intent;
    }

    public void routeToTarget(String target,String adSource) {
        Intent intent = createRouteIntent(target,adSource);
        // A null intent means the default case has already dispatched the link, so there is
        // nothing left to start.
        if(intent == null) return;

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        Uri uri  = intent.getData();
        if(uri == null) {
            finish();
            return;
        }
        // When false, the link is not routed here; the else branch relaunches the app and passes
        // the URI along.
        if(PortalPresenterImpl.launched){
            //启动检测，如果当前版本不够用，提示升级
            if(isVersionTooLow(this,uri)){
                startActivity(new Intent(this,SchemeVersionControlActivity.class));
                finish();
                return;
            }
            //如果是BiFrost协议，直接交给BiFrost Service处理
            if(BiFrostServiceManager.getBiFrostService().isBifrostUrl(this,uri.toString())){
                finish();
                return;
            }
            // The incoming extras are forwarded to the router along with is_from_scheme=true.
            Bundle bundle = intent.getExtras();
            HelloRouter.build(this, uri.toString()).onComplete(new OnCompleteListener() {
                @Override
                public void onSuccess(HelloUriRequest helloUriRequest) {
                    HostSchemeActivity.this.finish();
                }

                @Override
                public void onError(HelloUriRequest helloUriRequest, int code) {
                    // Router errors -100 and -101 end here; any other error code falls back to the
                    // manual path matching in handleSchemeData.
                    if (code == -100 || code == -101){
                        HostSchemeActivity.this.finish();
                    }else {
                        HostSchemeActivity.this.handleSchemeData();
                    }
                }
            }).putExtra("is_from_scheme", true).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtras(bundle).start();
        }else{
            // Same relaunch as in handleSchemeData: the app entry receives the whole URI as
            // schemePath.
            Bundle bundle = new Bundle();
            bundle.putString("schemePath", uri.toString());
            SystemUtils.launchApp(this, getPackageName(), bundle);
            finish();
        }
    }
}
