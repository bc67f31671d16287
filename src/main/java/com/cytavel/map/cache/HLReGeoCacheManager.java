/*
 * Keeps reverse-geocoding results in an in-memory LRU cache keyed by a string built from latitude,
 * longitude and a request level, and mirrors that cache as JSON in SharedPreferences. init sizes
 * the cache and posts a restore that reads the stored JSON and re-inserts only entries that are
 * still valid. Each accepted put marks the cache dirty and posts a save of a snapshot. Reads, puts
 * and restores are synchronized on the manager, while posted work runs on the handler's thread.
 * init must run first, because the preference access needs its context. An entry expires after two
 * days or once its use count reaches ten.
 */
package com.cytavel.map.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.cytavel.map.model.regeo.HLReGeoCodeResult;
import com.cytavel.map.utils.LBSUtil;
import com.cytavel.map.utils.LbsABUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 逆地理缓存管理类
 *   1、缓存在内存以LRU方式
 *   2、内存缓存同时保存在SP中
 *   3、缓存2天后过期，使用超过10次过期
 */
public class HLReGeoCacheManager {

    private static final String logTag = "HLReGeoCacheManager";

    private static final String spFileName = "regeocode_sp_filename_new";
    private static final String spKeyName = "regeocode_sp_keyname_new";
    //是否已从sp中恢复了缓存
    private boolean spLoaded;

    public SharedPreferences sharedPreferences;
    /**
     * Equals 172,800,000 ms; an entry whose timestamp is at least this old fails isResultValid.
     */
    private static final long cacheValidityMillis = 1000 * 60 * 60 * 24 * 2;//2天
    /**
     * Reads raise the count before checking it, so an entry stored with count 0 is returned on 9
     * reads and removed on the 10th.
     */
    private static final long maxUseCount = 10L; //最大使用次数
    /**
     * Set by each accepted put and cleared by saveCacheAsync just before it posts, so a save is
     * posted only after a change.
     */
    private AtomicBoolean cacheDirty = new AtomicBoolean(false);

    /**
     * Default capacity in entries; init replaces it with a positive configured size when that
     * differs.
     */
    private int cacheSize = 15;
    private MapLruCache<String, HLReGeoCodeResult> lruCache = new MapLruCache<>(cacheSize);
    private boolean cacheEnabled = false;

    public Context context;

    private Handler handler;

    public HLReGeoCacheManager() {
        try {
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none; the handler then stays null and the async save and restore post
            // nothing.
            handler = new Handler();
        } catch (Exception e) {
            Log.e(logTag, "mLogHandler == null");
        }
    }

    /**
     * 初始化cacheSize，并从SharedPreferences中恢复缓存的逆地理数据
     */
    void init(Context context) {
        this.context = context.getApplicationContext();
        // spLoaded becomes true only once loadCacheFromPrefs has read the preferences, so later
        // init calls skip resizing and restoring; a failed read resets it, which allows a retry.
        if (!spLoaded) {
            int abCacheSize = LbsABUtil.INSTANCE.loadGeoCodeCacheConfigWithSize(HLReGeoCacheManager.this.context).getCacheSize();
            Log.i(logTag, "ReGeoCacheManager init() --> abCacheSize == " + abCacheSize + ", defCacheSize = " + cacheSize);
            // A non-positive configured size keeps the default; a different positive size, e.g. 20
            // against 15, replaces the cache with a new empty one, dropping any entries already
            // held.
            if (abCacheSize > 0 && lruCache.maxSize() != abCacheSize) {
                cacheSize = abCacheSize;
                lruCache = new MapLruCache<>(cacheSize);
            }
            restoreCacheAsync();
        }
    }

    public MapLruCache getLruCache() {
        return lruCache;
    }

    /**
     * 根据传入的参数从内存缓存中取出逆地理数据
     */
    public synchronized HLReGeoCodeResult getRegeocodeFromCache(double lat, double lon, int reqLeve) {


        // Levels below 6 are treated as 6, e.g. 3 becomes 6, matching the clamp in
        // putRegeocodeToCache so both build the same key.
        reqLeve=reqLeve<6 ? 6 :reqLeve;

        try {
            if (lruCache == null || lruCache.maxSize() == 0) {
                return null;
            }
            String key = LBSUtil.getCacheKey(lat, lon, reqLeve);
            // A value may be a single result or a LinkedHashMap of results keyed by level string;
            // any other type yields null.
            Object result = lruCache.get(key);
            if (result == null) {
                Log.i(logTag, "getRegeocodeResultFromCache, result == null :" + key);
                return null;
            } else if (result instanceof HLReGeoCodeResult) {
                Log.i(logTag, "getRegeocodeResultFromCache,  result is OK:" + key);
                HLReGeoCodeResult data = (HLReGeoCodeResult) result;
                int useCount = data.getUseCount();
                // The count is raised before validation, so this read itself counts toward
                // maxUseCount; an invalid entry is removed so later reads miss at once.
                data.setUseCount(useCount + 1);
                if (!isResultValid(data)) {
                    lruCache.remove(key);
                    Log.i(logTag, "getRegeocodeResultFromCache,  result is VALIDITY:" + key);
                    return null;
                }
                return data;
            } else if (result instanceof LinkedHashMap) {//按级别存储的Map结构
                LinkedHashMap<String, HLReGeoCodeResult> hlReGeoCodeResultLinkedHashMap = (LinkedHashMap<String, HLReGeoCodeResult>)result;
                // If the map holds no entry for this level, the next call throws and the catch
                // returns null.
                HLReGeoCodeResult hlReGeoCodeResult = hlReGeoCodeResultLinkedHashMap.get(String.valueOf(reqLeve));
                int useCount = hlReGeoCodeResult.getUseCount();
                hlReGeoCodeResult.setUseCount(useCount + 1);
                if (!isResultValid(hlReGeoCodeResult)) {
                    Log.i(logTag, "getRegeocodeResultFromCache,  result is VALIDITY:" + key);
                    lruCache.remove(key);
                    hlReGeoCodeResult = null;
                }
                Log.i(logTag, "getRegeocodeResultFromCache, resultMap is OK:" + key);
                return hlReGeoCodeResult;
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.i(logTag, "getRegeocodeResultFromCache, result is error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 将逆地理数据放到lruCache内存缓存中
     */
    public synchronized void putRegeocodeToCache(double lat, double lon, HLReGeoCodeResult result, int reqLeve) {
        try {
            if (result == null) {
                Log.i(logTag, "addReGeocodeResultToCache, result == null");
                return;
            }
            //缓存容量为0时不缓存
            if (lruCache.maxSize() == 0) {
                return;
            }

            reqLeve=reqLeve<6 ? 6 :reqLeve;

            // Level 10 results without a street number and level 11 results without POIs are not
            // cached; a null address throws and is logged by the catch.
            if (!(reqLeve == 10 && result.getReGeoAddress().getStreetNumber() == null) && !(reqLeve == 11 && result.getReGeoAddress().getPois() == null)) {
                String key = LBSUtil.getCacheKey(lat, lon, reqLeve);
                Log.i(logTag, "addReGeocodeResultToCache, result put " + key);
                lruCache.put(key, result);
                Log.i(logTag, "addReGeocodeResultToCache, mReGeocodeCache size:" + lruCache.size());

                //异步保存到sp
                cacheDirty.set(true);
                saveCacheAsync();
            }
        } catch (Exception e) {
            Log.i(logTag, "getRegeocodeResultFromCache, result is error:" + e.getMessage());
        }
    }

    /**
     * 将逆地理缓存数据以指定的key保存到SharedPreferences中
     */
    public void saveObjectToPrefs(String filename, LinkedHashMap<String, HLReGeoCodeResult> objectToSave) {
        try {
            if (sharedPreferences == null) {
                // Preferences are opened lazily; context must already be set by init, or this
                // throws and is logged.
                sharedPreferences = context.getApplicationContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(filename, GsonUtils.toJson(objectToSave));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            Log.i(logTag, "saveObject OK by key:" + filename);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "saveObject(, msg=" + e.getMessage());
        }
    }


    /**
     * 判断逆地理数据是否有效
     * 有效条件:
     * 1. 缓存数据没有超过指定存活时间(cacheValidityMillis)
     * 2. 缓存继续使用没有超过最大使用次数(maxUseCount)
     */
    private boolean isResultValid(HLReGeoCodeResult result) {
        boolean isValidity;
        if (result == null) {
            isValidity = false;
        } else {
            // Valid only when the use count is under 10 and less than two days have passed since
            // the timestamp.
            isValidity = result.getUseCount() < maxUseCount && (System.currentTimeMillis() - result.getTimestamp() < cacheValidityMillis);
        }
        return isValidity;
    }

    /**
     * 通过handler异步保存lruCache内存缓存中的数据
     */
    public void saveCacheAsync() {
        if (!LBSUtil.shouldSkipSpCache() && cacheDirty.get()) {
            // The flag is cleared before posting, so a put made after this point sets it again and
            // posts its own save.
            cacheDirty.set(false);


            if(this.handler != null){
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        // The snapshot is taken when the task runs, not when it was posted, so it
                        // includes every put made in between; it is a copy ordered from least to
                        // most recently used.
                        LinkedHashMap<String, HLReGeoCodeResult> cache = (LinkedHashMap<String, HLReGeoCodeResult>) lruCache.snapshot();
                        saveCacheToPrefs(cache);
                        Log.i(logTag, "saveCacheToSP endTime:" + (System.currentTimeMillis() - t1));
                    }
                });
            }
        }
    }

    /**
     * 通过handler异步将SharedPreferences保存的逆地理缓存数据放到lruCache内存缓存中
     */
    public void restoreCacheAsync() {
        // When the SP cache is skipped, nothing is read back and the cache starts empty.
        if (!LBSUtil.shouldSkipSpCache()) {
            if (this.handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinkedHashMap<String, HLReGeoCodeResult> cache = loadCacheFromPrefs();
                        // Missing, empty or unparseable stored data leaves the in-memory cache
                        // unchanged.
                        if (cache != null && cache.size() > 0) {
                            loadEntriesIntoCache(cache);
                        }
                    }
                });
            }
        }
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean getCacheEnabled() {
        return this.cacheEnabled;
    }

    private LinkedHashMap<String, HLReGeoCodeResult> loadCacheFromPrefs() {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
            }
            // Reads the key written by saveCacheToPrefs; missing or empty content yields null.
            String spContent = sharedPreferences.getString(spKeyName,"");
            spLoaded = true;
            if (TextUtils.isEmpty(spContent)) {
                return null;
            }
            // The TypeToken keeps the generic type, so Gson builds HLReGeoCodeResult values rather
            // than plain maps, in the stored order.
            LinkedHashMap<String, HLReGeoCodeResult> objectMap =
                    GsonUtils.fromJson(spContent, new TypeToken<LinkedHashMap<String, HLReGeoCodeResult>>() {
                        }.getType());
            Log.i(logTag, "init CacheToSP OK");
            return objectMap;
        } catch (Throwable e) {
            Log.e(logTag, "map_getCacheFromSP, msg=" + e);
            // Resetting the flag lets a later init post another restore.
            spLoaded = false;
            return null;
        }
    }

    /**
     * Rebuilds the cache at cacheSize when that differs from the current capacity: zero or less
     * leaves an empty cache, a larger size copies every entry, and a smaller size keeps only the
     * most recently used ones.
     */
    private void resizeCache() {

        int size = cacheSize;
        if(size == lruCache.maxSize()){
            return;
        }
        MapLruCache<String, HLReGeoCodeResult>  tLruCache = new MapLruCache<>(size < 0 ? 0 : size);

        if (size <= 0) {
            //清除
            lruCache.clear();

        } else {

            //新容量更大时，直接全部复制
            if (lruCache.maxSize() < size) {
                tLruCache.putAll(lruCache);
            } else {

                //否则跳过最旧的条目，只复制最近的
                int capacity = size;
                Map<String, HLReGeoCodeResult> resultMap = lruCache.snapshot();
                Set<Map.Entry<String,HLReGeoCodeResult> > resultMapEntrySet = resultMap.entrySet();
                // startDelete counts down past the oldest entries in the snapshot's
                // least-to-most-recent order; with 15 entries and capacity 10, the first 5 are
                // skipped and the last 10 are copied.
                int startDelete = lruCache.size();
                for (Map.Entry<String,HLReGeoCodeResult> entry: resultMapEntrySet) {
                    if (startDelete > capacity) {
                        --startDelete;
                        continue;
                    }
                    if (entry != null) {
                        tLruCache.put(entry.getKey(),entry.getValue());
                    }
                }
            }

            //清空旧缓存
            lruCache.snapshot().clear();
        }

        lruCache = tLruCache;
    }

    /**
     * Builds a map in snapshot order whose values are the cached values cast to maps, or returns
     * null when the cache is empty.
     */
    private synchronized Map<String,Map<String,HLReGeoCodeResult> > copyCacheEntries() {
        Set<Map.Entry<String,HLReGeoCodeResult> > mapEntrySet = lruCache.snapshot().entrySet();
        if (!mapEntrySet.iterator().hasNext()) {
            return null;
        }
        LinkedHashMap<String,Map<String,HLReGeoCodeResult> > cacheMap = new LinkedHashMap<>(lruCache.size());

        for (Map.Entry<String,HLReGeoCodeResult> mapEntry: mapEntrySet) {
            Map<String,HLReGeoCodeResult> map = (Map<String,HLReGeoCodeResult>)mapEntry.getValue();
            cacheMap.put(mapEntry.getKey(), map);
        }
        return cacheMap;
    }

    /**
     * A null snapshot is ignored, and failures while writing are logged rather than thrown on the
     * handler thread.
     */
    private void saveCacheToPrefs(LinkedHashMap<String,HLReGeoCodeResult>cache) {
        if (cache == null) {
            return;
        }

        try {
            //保存缓存到sp
            saveObjectToPrefs(spKeyName, cache);
            Log.i(logTag, "saveCacheToSP OK：" + System.currentTimeMillis());
        } catch (Throwable e) {
            Log.e(logTag, "saveCacheToSP error, msg=" + e);
        }
    }

    /**
     * 将SharedPreferences中的逆地理缓存数据加入到lruCache内存缓存中。
     */
    private synchronized void  loadEntriesIntoCache(LinkedHashMap<String,HLReGeoCodeResult> cache) {
        // Entries are put in stored order, oldest first, so the most recently used end up most
        // recent again; expired or overused entries are dropped, and if more are valid than the
        // capacity allows, the earliest are evicted.
        if (cache != null && !cache.isEmpty()) {
            Log.i(logTag, "adjustLRUCache2 ：mReGeocodeCache.put >>：" + cache.size());
            long startTime = System.currentTimeMillis();
            try {

                Set<Map.Entry<String,HLReGeoCodeResult> > mapEntrySet = cache.entrySet();

                for (Map.Entry<String,HLReGeoCodeResult> mapEntry: mapEntrySet) {
                    HLReGeoCodeResult result = mapEntry.getValue();
                    if (lruCache != null && isResultValid(result)) {
                        lruCache.put(mapEntry.getKey(), result);
                        Log.i(logTag, "adjustLRUCache2 ：mReGeocodeCache.put：" + mapEntry.getKey());
                    }
                }
                Log.i(logTag, " adjustLRUCache2 needTime:" + (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, " adjustLRUCache error msg=" + e.getMessage());
            }
        }
    }
}
