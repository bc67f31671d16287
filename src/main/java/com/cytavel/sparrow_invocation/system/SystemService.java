/*
 * Reports device and app details to callers of the "system" service. Each annotated method takes a
 * ServiceEntity, reads the application context or params from it, and replies through its
 * callback. The version and cache-path lookups reply with an empty string instead of failing.
 * phoneCall passes a number from the params to SystemUtils and sends no callback reply.
 */
package com.cytavel.sparrow_invocation.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.sparrow_annotation.SparrowMethod;
import com.cytavel.sparrow_annotation.SparrowService;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.utils.MapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 系统信息调取接口
 */
@SparrowService("system")
public class SystemService extends BaseSparrowService {

    @SparrowMethod("getAppVersion")
    public void appVersion(ServiceEntity entity) {
        // Any exception from the package lookup, such as NameNotFoundException, becomes an
        // empty-string reply, so the caller still gets a callback.
        try {
            Context context = entity.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            // Flags of 0 ask for no extra package data, since only versionName is read.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            entity.getCallback().onCallback(info.versionName);
        } catch (Exception e) {
            entity.getCallback().onCallback("");
        }
    }

    @SparrowMethod("sparrowCachesDirectory")
    public void cachePath(ServiceEntity entity) {
        String path = "";
        Context context = entity.getApplicationContext();
        File cacheDir = context.getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable, so the internal
        // cache dir is used instead.
        if (cacheDir == null) cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            path = cacheDir.getAbsolutePath();
            // For example, "/x/cache" becomes "/x/cache/SparrowCache".
            String sparrowPath = path + "/SparrowCache";
            File sparrowDir = new File(sparrowPath);
            // fall back to the plain cache directory if the sub folder can't be created
            if (sparrowDir.exists() || sparrowDir.mkdirs()) path = sparrowPath;
        }
        entity.getCallback().onCallback(path);
    }

    @SparrowMethod("phoneCall")
    public void phoneCall(ServiceEntity entity) {
        String phoneNumber = MapUtils.getStringValue(entity.getParams(), "phoneNumber");
        SystemUtils.callPhone(entity.getApplicationContext(), phoneNumber);
    }

    @SparrowMethod("getPlatformVersion")
    public void platformVersion(ServiceEntity entity) {
        // For example, a RELEASE of "13" gives "Android 13".
        String platformVersion = "Android " + android.os.Build.VERSION.RELEASE;
        entity.getCallback().onCallback(platformVersion);
    }

    @SparrowMethod("getSystemInfo")
    public void systemInfos(ServiceEntity entity) {
        // The reply is a map with four keys: "language", "version", "model" and "brand".
        Map<String, Object> systemInfos = new HashMap<>();
        String language = Locale.getDefault().getLanguage();
        String version = android.os.Build.VERSION.RELEASE;
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        MapUtils.put(systemInfos, "language", language);
        MapUtils.put(systemInfos, "version", version);
        MapUtils.put(systemInfos, "model", model);
        MapUtils.put(systemInfos, "brand", brand);
        entity.getCallback().onCallback(systemInfos);
    }
}
