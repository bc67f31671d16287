/*
 * Builds the tag set and alias that this app registers with the push SDK, and starts that SDK.
 * `init` stores the Application and starts the SDK with debug off. `syncTags` gathers tags from
 * the system code, version code, source id, current city name and code, and an optional moments
 * tag, then passes them to `PushRegister`. `syncAlias` registers the client id as the alias. That
 * id is read from the stored Application, so `init` has to run before `syncAlias` or an empty
 * alias is sent.
 */
package com.cytavel.atlas.business.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cytavel.atlas.environment.AppNewComponent;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.bundlelibrary.util.ClientIdUtils;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.VersionUtils;
import com.cytavel.push.PushApp;
import com.cytavel.push.register.PushRegister;

import java.util.HashSet;
import java.util.Set;

public class PushInit {

    private Application application;

    /**
     * Created lazily on the first `getInstance` call and then reused, so the Application set by
     * `init` stays available to later `syncAlias` calls.
     */
    private static PushInit instance;

    public static PushInit getInstance() {
        if (instance == null) {
            instance = new PushInit();
        }
        return instance;
    }

   private String logTag = PushInit.class.getSimpleName();

   /**
    * Returns "" for empty input, returns the name unchanged when the environment tag is "pro", and
    * otherwise appends "_" and the tag. For example, "sp_comments" under a "test" environment
    * becomes "sp_comments_test", which keeps keys and tags from different environments apart.
    */
   private static String appendEnvSuffix(String origin){
        if(TextUtils.isEmpty(origin))
            return "";

       String env = AppNewComponent.getInstance().getAppEnvironment().getEnvTag();
       if(TextUtils.equals("pro", env))
           return origin;
       else
           return origin + "_" + env;
   }


    /*
     * 设置“群发”推送时的tag。
     *
     * 62  app系统码
     * versionCode 每个版本
     * sourceId
     * curCity
     * curCityCode
     * */
    private Set<String> collectTags(Context context) {
        // A HashSet drops duplicates, so a city name equal to its city code yields one tag. Empty
        // or null values are skipped, but the version code is always added.
        Set<String> tagSet = new HashSet<>();

        // 系统码
            Logger.debug(logTag,"SYSTEM_CODE:62");
        // The check is on a non-empty literal, so "62" is always added.
        if (!TextUtils.isEmpty("62")) {
            tagSet.add("62");
        }

        int versionCode = VersionUtils.getVersionCode(context);
            Logger.debug(logTag,"versionCode:" + versionCode);
        tagSet.add(versionCode + "");

        String sourceId = AppUtils.getSourceId(context);
            Logger.debug(logTag, "sourceId:" + sourceId);
        if (!TextUtils.isEmpty(sourceId)) {
            tagSet.add(sourceId);
        }

        String curCity = LocationManager.getInstance().getCity();//城市名
        Logger.debug(logTag,"curCity:" + curCity);
        if (!TextUtils.isEmpty(curCity)) {
            tagSet.add(curCity);
        }


        String curCityCode = LocationManager.getInstance().getCityCode(); //城市code
            Logger.debug(logTag,"curCityCode:" + curCityCode);
        if (!TextUtils.isEmpty(curCityCode)) {
            tagSet.add(curCityCode);
        }

        String moments = getMomentsTag(context);
        if (!TextUtils.isEmpty(moments)) {
            tagSet.add(moments);
        }

        return tagSet;
    }

    /*
    * 获取客户id
    * */
    private String getClientId() {
        if (application != null) {
            return ClientIdUtils.getClientId(application);
        }
        return "";
    }


    /**
     * Returns null, and so adds no tag, unless the environment-suffixed "sp_comments" flag in the
     * moments preferences is true. Otherwise it returns the suffixed "Hello_moments" tag.
     */
    private static String getMomentsTag(Context context) {
        SPHandle spHandle = SPHandle.getInstance(context, "com.cytavel.moments");
        if (!spHandle.getBoolean(appendEnvSuffix("sp_comments"), false)) {
            return null;
        }
        return appendEnvSuffix("Hello_moments");
    }


    public void init(Application application){
        this.application = application;
        initPushSdk(application, false);
    }


    public void initPushSdk(Application application, boolean isDebug) {
        PushApp.init(application);
        PushApp.setDebug(isDebug);
    }


    public void syncTags(Context context) {
        PushRegister.setTags(collectTags(context));
    }

    public void syncAlias() {
        PushRegister.setAlias(getClientId());
    }
}
