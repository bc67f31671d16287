/*
 * Exposes location operations to a service gateway under the name "location", and each annotated
 * method answers through the ServiceEntity callback. _getLocationStatus maps platform permission
 * checks onto LocationAuthStatus codes. _checkLocationAllowed reduces that code to a boolean,
 * which gates starting location updates and reading the current position. A permission request
 * goes through AndPermission only when the permission is not yet granted. Two methods open the
 * system location settings screen, one directly and one after a confirmation dialog, and no state
 * is kept here between calls apart from the shared LocationManager singleton.
 */
package com.cytavel.sparrow.locationservice;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.amap.api.maps.model.LatLng;
import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.sparrow_annotation.SparrowMethod;
import com.cytavel.sparrow_annotation.SparrowService;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.utils.MapUtils;
import com.cytavel.sparrow_gateway.utils.StringUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SparrowService("location")
public class LocationService extends BaseSparrowService {

    /**
     * Coarse location is the only permission checked or requested here.
     */
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * True only for Allowed; Denied, NotDetermined and Unknown all count as not allowed.
     */
    private boolean _checkLocationAllowed(Context context){
        if(_getLocationStatus(context) == LocationAuthStatus.Allowed){
            return true;
        }
        return false;
    }

    private int _getLocationStatus(Context context){
        // Below API 23 the permission is granted at install, so this returns Allowed.
        if (Build.VERSION.SDK_INT >= 23){
            int permissionCheckReturn;
            // The check depends on the app's target SDK, not the device SDK. A target of 0,
            // returned when the package lookup fails, takes the PermissionChecker branch.
            if(getTargetSdkVersion(context) >= 23){
                permissionCheckReturn = context.checkSelfPermission(LOCATION_PERMISSION);
                if(permissionCheckReturn == PackageManager.PERMISSION_DENIED){
                    return LocationAuthStatus.Denied;
                }else if(permissionCheckReturn == PackageManager.PERMISSION_GRANTED){
                    return LocationAuthStatus.Allowed;
                }else {
                    return LocationAuthStatus.Unknown;
                }
            }else {
                // PermissionChecker also reports app-op denial, which the plain Context check in
                // the branch above does not distinguish.
                permissionCheckReturn = PermissionChecker.checkSelfPermission(context,LOCATION_PERMISSION);
                if(permissionCheckReturn == PermissionChecker.PERMISSION_DENIED){
                    return LocationAuthStatus.Denied;
                }else if(permissionCheckReturn == PermissionChecker.PERMISSION_DENIED_APP_OP){
                    // App-op denial is reported as NotDetermined rather than Denied.
                    return LocationAuthStatus.NotDetermined;
                }else if(permissionCheckReturn == PermissionChecker.PERMISSION_GRANTED){
                    return LocationAuthStatus.Allowed;
                }else {
                    return LocationAuthStatus.Unknown;
                }
            }

        }
        return LocationAuthStatus.Allowed;

    }

    /**
     * Reads this app's own targetSdkVersion from its package info and returns 0 if the lookup
     * throws NameNotFoundException.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    @SparrowMethod("requestLocationAuth")
    public void requestLocationAuth(final ServiceEntity serviceEntity){
        // When permission is already allowed, the callback gets Allowed at once and no prompt is
        // shown.
        if(!_checkLocationAllowed(serviceEntity.getApplicationContext())){
            String [] permissions = {LOCATION_PERMISSION};
            // In this branch the method itself never calls back; the result arrives later from
            // onGranted (Allowed) or onDenied (Denied).
            AndPermission.with(serviceEntity.getApplicationContext())
                    .runtime().permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            serviceEntity.getCallback().onCallback(LocationAuthStatus.Allowed);
                        }
                    })
                    .onDenied(new Action<List<String>>(){
                        @Override
                        public void onAction(List<String> permissions) {
                            serviceEntity.getCallback().onCallback(LocationAuthStatus.Denied);
                        }
                    })
                    .start()
                    ;
        }else {
            serviceEntity.getCallback().onCallback(LocationAuthStatus.Allowed);
        }
    }

    //开启定位
    @SparrowMethod("startLocation")
    public void startLocation(ServiceEntity serviceEntity){
        // The callback gets false whenever the status is not Allowed.
        boolean success = false;
        if(_checkLocationAllowed(serviceEntity.getApplicationContext())){
            // success only means the start call was made after the permission check passed, not
            // that a position has been obtained.
            LocationManager.getInstance().startLocation(serviceEntity.getApplicationContext(), "sparrow_location");
            success = true;
        }
        serviceEntity.getCallback().onCallback(success);
    }

    //打开手机的定位设置
    @SparrowMethod("openLocationSettings")
    public void openLocationSettings(ServiceEntity serviceEntity){
        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed because the activity is started from the application context, which
        // has no task of its own.
        gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceEntity.getApplicationContext().startActivity(gpsOptionsIntent);
        // Reports true as soon as the settings screen is launched, whether or not location is then
        // turned on.
        serviceEntity.getCallback().onCallback(true);
    }


    //获取当前定位信息
    @SparrowMethod("getCurrentLocation")
    public void getCurrentLocation(ServiceEntity serviceEntity){
        // Without permission the callback receives this map empty, so callers must allow for
        // missing keys.
        Map<String,Object> locationRet = new HashMap<>();
        if(_checkLocationAllowed(serviceEntity.getApplicationContext())){
            LocationManager manager = LocationManager.getInstance();
            String cityCode = manager.getCityCode();
            String city = manager.getCity();
            String street = manager.getStreet();
            String district = manager.getDistrict();
            String adCode = manager.getAdCode();
            LatLng latLng = manager.getCurrentLatLng();
            String addressName = manager.getFormatAddress();
            String streetNumber = manager.getStreetNumber();
            double lat = latLng.latitude;
            double lng = latLng.longitude;
            MapUtils.put(locationRet,"cityCode",cityCode);
            MapUtils.put(locationRet,"city",city);
            MapUtils.put(locationRet,"street",street);
            MapUtils.put(locationRet,"district",district);
            MapUtils.put(locationRet,"streetNumber",streetNumber);
            MapUtils.put(locationRet,"adCode",adCode);
            MapUtils.put(locationRet,"lat",lat);
            // Longitude is published under the key "long".
            MapUtils.put(locationRet,"long",lng);
            MapUtils.put(locationRet,"formattedAddress",addressName);
        }
        serviceEntity.getCallback().onCallback(locationRet);
    }


    //获取定位权限状态
    @SparrowMethod("getLocationAuthStatus")
    public void getLocationAuthStatus(ServiceEntity serviceEntity){
        // Only reads the status and never prompts, unlike requestLocationAuth; the callback
        // receives one of the four LocationAuthStatus codes.
        int locationStatus = _getLocationStatus(serviceEntity.getApplicationContext());
        serviceEntity.getCallback().onCallback(locationStatus);
    }

    @SparrowMethod("requestAllowLocation")
    public void requestAllowLocation(final ServiceEntity serviceEntity){
        // An optional "content" parameter replaces the dialog message; a blank value falls back to
        // the built-in prompt.
        String content = MapUtils.getStringValue(serviceEntity.getParams(),"content");
        if(StringUtils.isBlank(content)){
            content = "请允许示例应用访问您的位置";
        }
        // The dialog is built on the caller's activity, because a dialog cannot be shown from the
        // application context.
        EasyBikeDialog.Builder builder = new EasyBikeDialog.Builder(serviceEntity.getActivity());
        builder.setTitle("定位功能未开启");
        builder.setMessage(content);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener()
        {
            // Each button keeps its own DoubleTapCheck, so rapid repeat taps on that button return
            // early and do not fire the callback again.
            private final DoubleTapCheck doubleTap = new DoubleTapCheck();

            public void onClick(DialogInterface dialog, int which)
            {
                if (!this.doubleTap.isValidClick())
                {
                    return;
                }
                dialog.dismiss();
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from the activity, so no NEW_TASK flag is added. true means the user
                // chose to go to settings, not that location is now on.
                serviceEntity.getActivity().startActivity(gpsOptionsIntent);
                serviceEntity.getCallback().onCallback(true);
            }
        });
        builder.setNegativeButton("暂不开启", new DialogInterface.OnClickListener()
        {
            private final DoubleTapCheck doubleTap = new DoubleTapCheck();

            public void onClick(DialogInterface dialog, int which)
            {
                if (!this.doubleTap.isValidClick())
                {
                    return;
                }
                dialog.dismiss();
                // Declining reports false to the caller.
                serviceEntity.getCallback().onCallback(false);
            }
        });

        builder.create().show();
    }



}
