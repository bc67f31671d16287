/*
 * Runs a legacy BLE scan and caches every device whose advertised name starts with "HB", keyed by
 * that name. searchBike sets a target name and is answered from the cache at once when possible.
 * Otherwise later onLeScan results are matched against the target until a WatcherDog timeout
 * reports error 11. startScan must be running for the cache to fill, since searchBike never starts
 * scanning itself. The search callback and the listener are held weakly, and search results are
 * posted to the main looper.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syvoro.blelibrary.Utils.WatcherDog;
import com.syvoro.blelibrary.model.BleDeviceItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BleLockSearcher implements BluetoothAdapter.LeScanCallback{
    /**
     * The listener is held weakly, so the caller must keep a strong reference or new-device
     * notifications silently stop.
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = new WeakReference<>(onSearchListener);
    }

    public interface OnSearchListener {
        void onSearch(BleDeviceItem deviceItem);
    }

    private WeakReference<OnSearchListener> onSearchListener;

    private static final String TAG = "BleLockSearcher";
    /**
     * For example, searchBike("123", true, …) looks for the name "HB123".
     */
    private static final String DEVICE_NAME_BIKE_NO_PREFIX = "HB";
    private Handler postHandler = new Handler(Looper.getMainLooper());
    private String bikeNo;
    /**
     * The first device seen under a name stays cached, so later devices advertising the same name
     * are ignored.
     */
    private Map<String, BluetoothDevice> deviceMap = new HashMap<>(20);
    private WeakReference<SearchBikeCallback> callback;
    /**
     * On timeout, onError clears deviceName so later scan results no longer complete the abandoned
     * search.
     */
    private final WatcherDog watcherDog = new WatcherDog(new WatcherDog.TimeoutCallback() {
        @Override
        public void timeout() {
            // 搜索超时
            onError(11);
        }
    });
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null or empty means no search is pending, and onLeScan then skips matching.
     */
    private String deviceName;

    public BleLockSearcher() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Scanning does not stop by itself and must be ended with stopScanBle.
     */
    public void startScan() {
        mBluetoothAdapter.startLeScan(this);
    }

    public void stopScanBle() {
        stopScanBle(true);
    }

    /**
     * @param clearCache 是否清除缓存的已扫描到的蓝牙设备
     */
    public void stopScanBle(boolean clearCache) {
        // Passing false keeps the cache, so a later searchBike can succeed immediately without a
        // fresh sighting.
        mBluetoothAdapter.stopLeScan(this);
        if (clearCache) {
            deviceMap.clear();
        }
    }

    public void searchBike(String bikeNo, SearchBikeCallback callback) {
        searchBike(bikeNo, BLEMangerGlobalConfig.getInstance().getScanBleTimeout(), callback);
    }

    public void searchBike(String bikeNo, boolean addPrefix, SearchBikeCallback callback) {
        searchBike(bikeNo, addPrefix, BLEMangerGlobalConfig.getInstance().getScanBleTimeout(), callback);
    }

    /**
     * 搜索bikeNo对应的设备
     *
     * @param bikeNo   自行车编号
     * @param timeout  搜索超时
     * @param callback 操作回调
     */
    public void searchBike(String bikeNo, long timeout, SearchBikeCallback callback) {
        searchBike(bikeNo, true, timeout, callback);
    }

    /**
     * 搜索bikeNo对应的设备
     *
     * @param bikeNo   蓝牙名称
     * @param addPrefix 加上前缀
     * @param timeout  搜索超时
     * @param callback 操作回调
     */
    public void searchBike(String bikeNo, boolean addPrefix, long timeout, SearchBikeCallback callback) {
        this.callback = new WeakReference<>(callback);
        this.bikeNo = bikeNo;
        if (addPrefix) {
            deviceName = DEVICE_NAME_BIKE_NO_PREFIX + bikeNo;
        } else {
            deviceName = bikeNo;
        }
        // A cached match reports right away and no watch is started. A miss starts the timeout
        // watch and waits for onLeScan.
        if (!findBike()) {
            watcherDog.startWatch(timeout);
        } else {
            deviceName = null;
        }
    }

    private boolean findBike() {
        if (!TextUtils.isEmpty(deviceName) && deviceMap.containsKey(deviceName)) {
            // The watch is stopped before the found device is reported.
            watcherDog.stopWatch();
            onBikeFound(bikeNo, deviceMap.get(deviceName));
            return true;
        }
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        String name = device.getName();
        // Devices advertising no name are never cached or reported.
        if (name == null) {
            return;
        }
        if (name.startsWith(DEVICE_NAME_BIKE_NO_PREFIX)) {
            // Only the first sighting is logged, cached and passed to the listener. The reported
            // rssi is therefore from that first advertisement.
            if (!deviceMap.containsKey(name)) {
                Log.d(TAG, "name=" + name + "address=" + device.getAddress());
                deviceMap.put(name, device);
                searchListener_onSearch(device, rssi, name);
            }
            // Every "HB" advertisement rechecks the cache while a search is pending, so a device
            // cached before searchBike matches on the next sighting too.
            if (!TextUtils.isEmpty(deviceName)) {
                findBike();
            }
        }
    }

    private void searchListener_onSearch(BluetoothDevice device, int rssi, String name) {
        if (onSearchListener != null) {
            OnSearchListener onSearchListener = this.onSearchListener.get();
            if (onSearchListener != null) {
                onSearchListener.onSearch(new BleDeviceItem(name, device.getAddress(), rssi));
            }
        }
    }


    /**
     * deviceName is cleared at once, while the callback runs later on the main looper.
     */
    private void onError(final int errCode) {
        if (callback != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    searchBike_onError(errCode);
                }
            });
        }
        deviceName = null;
    }

    private void searchBike_onError(int errCode) {
        if (callback != null) {
            // If the callback was already collected, the error is dropped.
            SearchBikeCallback onBleLockFuncCallback = callback.get();
            if (onBleLockFuncCallback != null) {
                onBleLockFuncCallback.onError(errCode);
            }
        }
    }


    private void onBikeFound(final String bikeNo, final BluetoothDevice device) {
        if (callback != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    searchBike_onBikeFound(bikeNo, device);
                }
            });
        }
        // Clearing the target makes each search report success at most once.
        deviceName = null;
    }

    private void searchBike_onBikeFound(String bikeNo, BluetoothDevice device) {
        if (callback != null) {
            SearchBikeCallback onBleLockFuncCallback = callback.get();
            // If the callback was collected before the posted Runnable ran, the found device is
            // dropped.
            if (onBleLockFuncCallback != null) {
                onBleLockFuncCallback.onBikeFound(bikeNo, device);
            }
        }
    }
}
