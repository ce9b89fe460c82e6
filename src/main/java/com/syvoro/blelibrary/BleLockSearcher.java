/*
 * Scans BLE advertisements, caches each named device by its name, and answers a name lookup from
 * that cache or from later scan results before a timeout. startScan feeds onLeScan, which stores
 * new devices, reports them to the optional ResultListener and rechecks any pending lookup.
 * startSearch sets that lookup and arms the timer. A match or a timeout reaches the ScanCallback
 * on the main thread. Both listeners are held weakly, so a listener that has been collected
 * receives nothing.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syvoro.blelibrary.model.DeviceInfo;
import com.syvoro.blelibrary.utils.TimeoutTimer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BleLockSearcher implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = "BleLockSearcher";

    private static final String NAME_PREFIX = "";

    private BluetoothAdapter adapter;

    // 消息channel
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 缓存查到的蓝牙设备
    private Map<String, BluetoothDevice> foundBledevs = new HashMap<>(20);

    // 超时计时器
    private final TimeoutTimer timer = new TimeoutTimer(new TimeoutTimer.TimeoutListener() {
        // Fires when no match arrives in time and reports 11 through dispatchError, which also
        // clears the pending lookup.
        @Override
        public void onTimeout() {
            // 扫描超时
            dispatchError(11);
        }
    });
    // 弱引用持有objs的listener
    private WeakReference<ScanCallback> listenerRef;
    /**
     * Receives every newly cached device, whether or not a lookup is pending.
     */
    private WeakReference<ResultListener> resultRef;
    // 完整匹配的名称
    private String lookupName;
    /**
     * searchName is the name reported back with a match. lookupName is the cache key being
     * searched for; it is nulled when the lookup ends and so marks whether a search is pending.
     */
    private String searchName;

    public BleLockSearcher() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 扫描指定名称的蓝牙列表
     */
    public void startScan() {
        // Results keep arriving until stop or stopScan is called. startSearch does not start a
        // scan itself, so a lookup can only be matched from scan results while a scan is running.
        adapter.startLeScan(this);
    }

    /**
     * 停止扫描指定名称的蓝牙列表
     */
    public void stop() {
        stopScan(true);
    }

    /**
     * 停止扫描指定名称的蓝牙列表
     */
    public void stopScan(boolean clearCache) {
        adapter.stopLeScan(this);
        // After the cache is cleared, devices seen before count as new on the next scan and are
        // reported to ResultListener again.
        if (clearCache) {
            foundBledevs.clear();
        }
    }

    /**
     * 查找某一个设备，直到超时或者找到才返回
     */
    public void search(String name, ScanCallback callback) {
        searchWithTimeout(name, BleConfig.getInstance().getScanTimeout(), callback);
    }

    public void searchWithCache(String name, boolean cache, ScanCallback callback) {
        startSearch(name, cache, BleConfig.getInstance().getScanTimeout(), callback);
    }

    public void searchWithTimeout(String name, long timeout, ScanCallback callback) {
        startSearch(name, true, timeout, callback);
    }

    /**
     * 设置扫描超时时间
     * timeout 超过此时间还没有结果，则回调超时错误
     */
    public void startSearch(String name, boolean cache, long timeout, ScanCallback callback) {
        // Replaces any earlier callback and pending lookup, because only one search is tracked at
        // a time.
        listenerRef = new WeakReference<>(callback);
        searchName = name;
        lookupName = cache ? "" + name : name;

        // first try the cached bledevs
        if (!tryCachedDevice()) {
            // else start timer
            timer.start(timeout);
        } else {
            lookupName = null;
        }
    }

    private boolean tryCachedDevice() {
        // Matches the cache key by exact, case-sensitive name. An empty or null lookupName means
        // no search is pending.
        if (!TextUtils.isEmpty(lookupName) && foundBledevs.containsKey(lookupName)) {
            timer.cancel();
            // dispatchDevice nulls lookupName, so later scan results do not report the same match
            // again.
            dispatchDevice(searchName, foundBledevs.get(lookupName));
            return true;
        }
        return false;
    }

    public void setResultListener(ResultListener resultListener) {
        resultRef = new WeakReference<>(resultListener);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Devices with no advertised name are ignored, because the cache is keyed by name.
        if (device == null) {
            return;
        }
        String deviceName = device.getName();
        if (deviceName == null) {
            return;
        }
        if (deviceName.startsWith("")) {
            // Only the first device seen under a name is kept; a later device with the same name
            // but another address is neither cached nor reported.
            if (!foundBledevs.containsKey(deviceName)) {
                // add new scanned bledevs to the cache
                Log.d(TAG, "name=" + deviceName + "address=" + device.getAddress());
                foundBledevs.put(deviceName, device);
                notifyFound(device, rssi, deviceName);
            }
            // have to check after each new bledevs found
            if (!TextUtils.isEmpty(lookupName)) {
                // A match here completes the pending lookup and cancels the timer.
                tryCachedDevice();
            }
        }
    }

    private void notifyFound(BluetoothDevice device, int rssi, String deviceName) {
        if (resultRef != null) {
            ResultListener listener = resultRef.get();
            if (listener != null) {
                // Runs on the thread that delivers scan results; unlike the ScanCallback calls, it
                // is not posted to the main thread.
                listener.onResult(new DeviceInfo(deviceName, device.getAddress(), rssi));
            }
        }
    }

    /**
     * The report is posted to the main thread, but lookupName is cleared at once, so onLeScan
     * stops matching before the callback runs.
     */
    private void dispatchError(final int errCode) {
        // notify the registered listener if exist
        if (listenerRef != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(errCode);
                }
            });
        }
        // reset the state
        lookupName = null;
    }

    private void reportError(int errCode) {
        if (listenerRef != null) {
            // If the weak reference has been cleared, nothing is delivered.
            ScanCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onError(errCode);
            }
        }
    }

    private void dispatchDevice(final String devName, final BluetoothDevice device) {
        // notify the registered listener if exist
        if (listenerRef != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportDevice(devName, device);
                }
            });
        }
        // reset the state
        lookupName = null;
    }

    private void reportDevice(String devName, BluetoothDevice device) {
        if (listenerRef != null) {
            ScanCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onDeviceFound(devName, device);
            }
        }
    }

    public interface ResultListener {
        void onResult(DeviceInfo deviceInfo);
    }
}
