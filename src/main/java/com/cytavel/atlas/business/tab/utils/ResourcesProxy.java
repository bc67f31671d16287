/*
 * A Resources subclass that returns fixed texts for four permission hint string names instead of
 * their packaged values. getString(int) looks up the entry name of the id and returns the override
 * when one exists. Every other name, and the formatted getString variant, uses the normal
 * Resources lookup.
 */
package com.cytavel.atlas.business.tab.utils;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class ResourcesProxy extends Resources {

    private HashMap<String,String> stringOverrides = new HashMap<>();

    public ResourcesProxy(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        if(stringOverrides.size() == 0) {
            //以下资源名对应的文字以这里的配置为准
            stringOverrides.put("app_permission_read_storage_hint_1","读取存储权限已关闭，开启后以便您使用草稿箱相关功能");
            stringOverrides.put("app_permission_write_storage_hint_1","存储权限已关闭，开启后以便您使用草稿箱等功能");
            stringOverrides.put("app_permission_fine_location_hint_1","位置权限已关闭，开启后以便您确认业务开城情况、认证的接单城市");
            stringOverrides.put("app_permission_read_phone_state_hint_1","设备权限已关闭，开启后将用于您的账号安全风控"); }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        // Matching is by entry name rather than by id, so a string with one of these names in any
        // package is overridden. getResourceEntryName throws NotFoundException for an unknown id
        // before the fallback is reached.
        if(stringOverrides.containsKey(getResourceEntryName(id))){
            return stringOverrides.get(getResourceEntryName(id));
        }
        return super.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return super.getString(id, formatArgs);
    }
}
