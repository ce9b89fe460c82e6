/*
 * Runs the app's single shared location service on top of the AMap location SDK. It uses one
 * continuous client that is started and stopped per business scene, plus throwaway one-shot
 * clients for single requests and for a startup request with retries. Every successful fix passes
 * through updateAMapLocation, which keeps it in memory, saves its address fields to
 * SharedPreferences and feeds the feature store and history cache; onLocationChanged then fans it
 * out to throttled option listeners, map listeners and, on the first fix, the deferred callback
 * queue. A two-minute staleness window drives the handler timer, the foreground observer and
 * getLastLocation into issuing fallback one-shot requests. Experiment-driven static flags gate
 * analytics events about request latency, startup usability and collection timing, and most work
 * does nothing until appContext has been set by initAppLocation or a first startLocation.
 */
package com.cytavel.mapbundle;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Observer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.NaviSetting;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.Utils;
import com.cytavel.abtest.core.AbTestManager;
import com.cytavel.abtest.core.bean.AbTestResult;
import com.cytavel.apm.matrix.HuskyAPM;
import com.cytavel.bundlelibrary.business.d.a.AppResources;
import com.cytavel.bundlelibrary.notification.NotificationHelper;
import com.cytavel.publicbundle.util.DeviceUtils;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;
import com.cytavel.map.splash.InfoCollectionGate;
import com.cytavel.mapbundle.service.LocationClient;
import com.cytavel.mapbundle.service.MapServices;
import com.cytavel.mapbundle.utils.AbTestFlags;
import com.cytavel.mapbundle.datasource.HLLocationDataSource;
import com.cytavel.mapbundle.datasource.LocationDataSourceCache;
import com.cytavel.mapbundle.sensor.DeviceSensorManager;
import com.cytavel.mapbundle.sensor.LocationFeatureSource;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.observer.session.AppForegroundState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements AMapLocationListener so the continuous client built in prepareLocationClient delivers
 * every result to onLocationChanged; one-shot and startup clients use their own anonymous
 * listeners instead.
 */
public class LocationManager implements AMapLocationListener {
    private static final String LOG_TAG = "LocationManager";
    /**
     * Caps the startup retries in requestAppLocation; retryCount is only ever incremented, so at
     * most three retries happen for the life of the instance.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Message codes for MessageHandler: the staleness timer armed by openLocationTimer, and a
     * message that cancels a pending timer.
     */
    private static final int MSG_LOCATION_TIMER = 1000;
    private static final int MSG_CANCEL_TIMER = 2000;
    /**
     * Application context shared by static and instance code; it is set by
     * registerProviderReceiver and initAppLocation, and the delayed startup tasks, timers and
     * fallbacks do nothing while it is null.
     */
    private static Context appContext;
    /**
     * 后台定位的通知id
     */
    private static final int BACKGROUND_NOTIFICATION_ID = 10247;
    private final Handler handler = new MessageHandler();
    /**
     * 最近一次发起定位的时间
     */
    private long lastRequestTime;
    /**
     * 初始化日志与地图上报埋点相关
     */
    private static long initTime = System.currentTimeMillis();
    /**
     * Set only once, by the first fix that updateAMapLocation accepts; 0 means no fix has been
     * accepted yet.
     */
    private static long firstLocationTime = 0L;
    private static boolean firstRun = true;
    /**
     * Filled from the experiment in initLocationTimes; maxCount defaults to 0, so without that
     * config reportLocationEvent sends nothing.
     */
    private static boolean timesEnabled;
    private static int maxCount;
    /**
     * Milliseconds, converted in initLocationTimes from the experiment's value in seconds.
     */
    private static long timesInterval = System.currentTimeMillis();
    private static boolean startCollectEnabled = false;
    /**
     * Computed at the end of initAppLocation and read only by the launch report.
     */
    private static boolean backgroundPermissionGranted = false;
    /**
     * Latches true once any fix has an accuracy other than 0 or 100; nothing clears it.
     */
    private static boolean hasAccurateLocation = false;
    /**
     * Read from an experiment in initCallbackRefactor; when true, postCallback queues work that is
     * drained only after the first successful continuous fix.
     */
    public boolean callbackRefactored = false;
    /**
     * Startup work is staggered on the handler: privacy flags and experiments after 300 ms, the
     * state broadcast after 5 s, and the launch report after 10 s, so each step sees whatever
     * fixes and grants have arrived by then. The no-argument Handler binds to the creating
     * thread's looper, and observeForever requires the main thread, so the first getInstance call
     * belongs on the main thread.
     */
    private LocationManager() {
        registerObservers();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appContext != null) {
                    initPrivacy(appContext);
                }
                initLocationTimes();
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportLaunchCollect();
            }
        }, 10000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appContext == null) {
                    return;
                }
                dispatchLocationState(appContext);
            }
        }, 5000);
        initTime = System.currentTimeMillis();
        initCallbackRefactor();
    }

    /**
     * Returns the holder-created instance; the first call initializes the holder class, which runs
     * the constructor.
     */
    public static synchronized LocationManager getInstance() {
        return LocationManager.InstanceHolder.instance;
    }

    /**
     * Static feature store that receives every accepted fix in dispatchLocation; its context is
     * handed over in initLocationTimes.
     */
    private static LocationFeatureSource cacheStore = new DeviceSensorManager();
    /**
     * The most recent accepted fix; it is replaced only by updateAMapLocation, or by the SDK's
     * last-known location in getLastLocation.
     */
    private AMapLocation lastLocation;
    private List<LocationErrorListener> failListeners;

    private RegeocodeResult regeocodeResult;

    /**
     * Copy-on-write lists let onLocationChanged iterate while listeners are added or removed from
     * other threads.
     */
    private List<LocationSource.OnLocationChangedListener> mapLocationListeners = new CopyOnWriteArrayList<>();
    private List<ConfigurableLocationCallback> optionListeners = new CopyOnWriteArrayList<>();
    private List<BooleanCallback> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * Copied into the continuous option when that option is first built and into each one-shot
     * option, so a later change only affects options built afterwards.
     */
    private boolean mockEnable = true;
    /**
     * 120000 ms, or two minutes; a fix older than this is stale and triggers the fallback
     * requests.
     */
    private static int locationTimeoutMs = 1000 * 60 * 2;
    private SharedPreferences prefs;

    private long collectStartTime = 0;
    private boolean collectStarted = false;
    private boolean collectFinished = false;
    private AMapLocationClient locationClient;
    /**
     * Scenes that currently want continuous location; the client stops once the set is empty, or
     * when the background scene stops.
     */
    private Set<String> businessScenes = new CopyOnWriteArraySet<>();
    private int retryCount = 0;

    /**
     * Reporting listener shared by the continuous client and the startup request; it only stamps
     * timing and sends the analytics event.
     */
    private HLLocationListener eternaListener;
    private LocationChangeListener provider;
    /**
     * Stays true until the first successful continuous fix has started either the callback drain
     * or the collection component; while it is true, checkLocationValidity skips its one-shot
     * fallback.
     */
    private boolean firstLocationPending = true;
    /**
     * Both are created only when the callback experiment is on.
     */
    private BlockingQueue<Runnable> callbackQueue;
    private ThreadPoolExecutor callbackExecutor;
    /**
     * Whether the first result of the current start cycle has been reported; startLocation resets
     * it.
     */
    private boolean recorded = false;
    /**
     * Stays -1 until hasCoarseLocationPermission sees the grant, then holds PERMISSION_GRANTED
     * (0); nothing sets it back to a denied value.
     */
    private int permissionState = -1;
    private long lastAttemptTime;
    private int ubtEventCount = 0;
    private long lastUbtTime = 0L;
    private long endTime = 0L;
    private int lastErrorCode = 0;
    /**
     * Starts true and is cleared by the first getOnceLocation that gets past its context check;
     * after that, checkLocationValidity no longer issues its own one-shot fallback.
     */
    private transient boolean fallbackAllowed = true;
    /**
     * Wall-clock time of the last accepted fix, starting at construction, so staleness is first
     * reached two minutes after creation even if no fix arrives.
     */
    private long lastLocationTime = System.currentTimeMillis();
    /**
     * Start time of each one-shot or startup request, keyed by a random id that the request's
     * listener captures.
     */
    private ConcurrentHashMap<Integer, Long> requestTimes = new ConcurrentHashMap<>();

    private AMapLocationClientOption clientOption;
    /**
     * Time of the last successful delivery per option type, used by onLocationChanged to throttle
     * option listeners.
     */
    private Map<String, Long> lastDeliveryTimes = new HashMap<>();
    private ProviderReceiver providerReceiver = new ProviderReceiver();

    //读取回调重构实验配置
    private void initCallbackRefactor() {
        AbTestResult result = AbTestManager.getInstance().getABTestCacheResultWithId(
                Utils.getApp(),
                "202404111706385170",
                "202404111706385333",
                null,
                null);

        if (result != null && result.getVersionArgs() != null) {
            try {
                callbackRefactored = Integer.parseInt((String) result.getVersionArgs().get("isOpen")) == 1;
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
        }

        Log.d(LOG_TAG, String.format(Locale.US, "isCallbackRefactored = %b", callbackRefactored));

        if (!callbackRefactored) return;

        callbackQueue = new LinkedBlockingQueue<>();
        callbackExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    /**
     * Returns false when the experiment is off, which tells the caller to run the work itself.
     * Otherwise the work goes into the unbounded queue, so offer returns at once, and the work
     * runs only after the first successful continuous fix starts the drain.
     */
    public boolean postCallback(@Nonnull Runnable callback) {
        if (!callbackRefactored) return false;
        return callbackQueue.offer(callback);// Never block
    }

    /**
     * The observer stays registered for the life of the process. The value is treated as an
     * is-background flag: when it turns false and the held fix is stale, a one-shot request is
     * issued with a reporting listener.
     */
    private void registerObservers() {
        if (AppForegroundState.getInstance().foregroundLiveData != null) {
            AppForegroundState.getInstance().foregroundLiveData.observeForever(new Observer() {
                @Override
                public void onChanged(Object _isBackground) {
                    onBackgroundChanged((Boolean) _isBackground);
                }

                public void onBackgroundChanged(Boolean isBackground) {
                    if (!isBackground && isLocationStale()) {
                        AppLogger.log(LOG_TAG, "---App enter  background getOnceLocation---");
                        getOnceLocation(appContext, new HLLocationListener(Type.ONCE, "HLLocation"));
                    }
                }
            });
        }
    }

    /**
     * Reads the event-report experiment: an isOpen of 1 enables reporting, timesDistance is in
     * seconds and is converted to milliseconds ("30" becomes 30000), and counts sets maxCount. Any
     * parse or cast failure disables reporting. It then reads the startup-collection experiment
     * and hands the context to the feature store, so a null appContext skips all three steps.
     */
    public static synchronized void initLocationTimes() {
        if (appContext == null) return;
        try {
            AbTestResult result = AbTestManager.getInstance().getABTestCacheResultWithId(appContext, "202204201513090995", "202204201513095935", null, null);
            if (result != null && TextUtils.equals(result.getExperimentId(), "202204201513090995") && result.getVersionArgs() != null) {
                timesEnabled = ((String) result.getVersionArgs().get("isOpen")).equals("1");
                if (result.getVersionArgs().get("timesDistance") != null) {
                    timesInterval = (long) Integer.parseInt((String) result.getVersionArgs().get("timesDistance")) * 1000L;
                }
                if (result.getVersionArgs().get("counts") != null) {
                    maxCount = Integer.parseInt((String) result.getVersionArgs().get("counts"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            timesEnabled = false;
            AppLogger.log(LOG_TAG, "initLocationTimes ception :" + e.getLocalizedMessage());
        }
        initStartCollectExperiment();
        cacheStore.setContext(appContext);
    }

    /**
     * Turns the startup report on only when the experiment's isOpen equals 1; any exception while
     * reading it turns the report off.
     */
    private static void initStartCollectExperiment() {
        try {
            AbTestResult result = AbTestManager.getInstance().getABTestCacheResultWithId(appContext, "202403060229171104", "202403060229180301", null, null);
            if (result != null && TextUtils.equals(result.getExperimentId(), "202403060229171104") && result.getVersionArgs() != null) {
                startCollectEnabled = ((String) result.getVersionArgs().get("isOpen")).equals("1");
            }

        } catch (Exception e) {
            e.printStackTrace();
            startCollectEnabled = false;
            AppLogger.log(LOG_TAG, "initStartCollectExperiment exception :" + e.getLocalizedMessage());
        }

    }

    /**
     * Also stores the application context in the shared appContext. A registration error is
     * printed and otherwise ignored, which leaves provider changes unobserved.
     */
    private void registerProviderReceiver(Context ctx) {
        appContext = ctx.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        try {
            appContext.registerReceiver(providerReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister failures, such as a receiver that was never registered, are printed and ignored.
     */
    private void unregisterProviderReceiver() {
        try {
            final Context ctx = appContext;
            if (ctx != null) {
                ctx.unregisterReceiver(providerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when either the GPS or the network provider is enabled; ProviderReceiver uses this to
     * decide whether to restart the client.
     */
    private boolean isLocationProviderEnabled(Context ctx) {
        android.location.LocationManager lm = (android.location.LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    public void setProvider(LocationChangeListener provider) {
        this.provider = provider;
    }

    /**
     * Opens the same preferences file that saveLocationCache writes, so the cached getters work
     * before any client has been prepared.
     */
    public void initPrefs(Context ctx) {
        this.prefs = ctx.getApplicationContext().getSharedPreferences("sp_last_location_city", 0);
    }

    /**
     * Builds the continuous client only when none exists: it wires this class as the listener,
     * applies the shared option and starts watching provider changes. Exceptions are printed and
     * can leave the client null, in which case startLocation simply skips starting it.
     */
    private void prepareLocationClient(Context ctx) {
        if (ctx == null) return;
        this.prefs = ctx.getApplicationContext().getSharedPreferences("sp_last_location_city", 0);
        if (this.locationClient == null) {
            try {
                locationClient = MapServices.createLocationClient(ctx.getApplicationContext());
                if (this.locationClient != null) {
                    this.locationClient.setLocationListener(this);
                }

                this.prepareClientOption();
                if (this.locationClient != null && this.clientOption != null) {
                    this.locationClient.setLocationOption(this.clientOption);
                }

                this.registerProviderReceiver(ctx);
                LocationReporter.INSTANCE.reportPlace("prepareLocationClient", "prepareLocationClient");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the shared option first if needed, so an interval set before the client exists is
     * applied later by prepareLocationClient; a live client receives the updated option at once.
     */
    public void setInterval(long inter) {
        this.prepareClientOption();
        if (this.clientOption != null) {
            this.clientOption.setInterval(inter);
        }

        if (this.locationClient != null) {
            this.locationClient.setLocationOption(this.clientOption);
        }

        LocationReporter.INSTANCE.reportPlace("setInterval", String.valueOf(inter));
    }

    /**
     * 手动更新定位结果
     */
    public void updateAMapLocation(AMapLocation aMapLocation) {
        // Accepts only a successful result with nonzero latitude and longitude and silently drops
        // anything else. The receive time is stored before dispatchLocation runs, so the history
        // record carries that time.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0.0D && aMapLocation.getLongitude() != 0.0D) {
            AppLogger.log(LOG_TAG, "LocationManager updateAMapLocation:" + aMapLocation.getLatitude());
            this.lastLocation = aMapLocation;
            lastLocationTime = System.currentTimeMillis();
            this.saveLocationCache(aMapLocation);
            this.dispatchLocation(aMapLocation);
            if (firstLocationTime == 0L) {
                firstLocationTime = System.currentTimeMillis();
            }
            // An accuracy of 0 or 100 does not count as accurate; isLocationUsable reads the latch
            // that is set here.
            float hAccuracy = aMapLocation.getAccuracy();
            if (hAccuracy != 0.0f && hAccuracy != 100.0f) {
                hasAccurateLocation = true;
            }
        }
    }

    //当前位置是否过时
    private boolean isLocationStale() {
        // Example: last fix at t=0 and now t=121000 ms gives a gap above 120000, so the fix is
        // stale.
        return System.currentTimeMillis() - lastLocationTime > locationTimeoutMs;
    }

    /**
     * Synchronized so that concurrent scenes cannot both start the client. Denied permission
     * notifies the fail listeners with -2, and the background scene is ignored unless another
     * scene is active. Otherwise the scene is recorded and, if the client is absent or stopped, it
     * is prepared, started and given a fresh first-result clock. A null context skips the
     * permission check.
     */
    public synchronized void startLocation(Context ctx, String businessSceneId) {
        AppLogger.log("LocationManager ------- startLocation ------- " + businessSceneId);
        if (ctx != null && !LocationHelper.INSTANCE.hasLocationPermission(ctx)) {
            AppLogger.log("LocationManager 无定位权限 " + businessSceneId);
            this.notifyLocationFail(-2, "无定位权限");
        } else if (businessSceneId.equals("BackgroundScene") && businessScenes.isEmpty()) {
            LocationReporter.INSTANCE.reportPlace("startLocation return", businessSceneId);
        } else {
            LocationReporter.INSTANCE.reportPlace("startLocation", businessSceneId);
            businessScenes.add(businessSceneId);
            BusinessWhiteListManager.INSTANCE.activateBusiness(businessSceneId);
            if (this.locationClient == null || !this.locationClient.isStarted()) {
                this.prepareLocationClient(ctx);
                BusinessWhiteListManager.INSTANCE.init(ctx);
                // The continuous reporting listener is reused and relabelled with the scene that
                // most recently started the client.
                if (eternaListener == null) {
                    eternaListener = new HLLocationListener(Type.ETERNA, businessSceneId);
                }
                eternaListener.businessSceneId = businessSceneId;
                eternaListener.type = Type.ETERNA;
                if (this.locationClient != null) {
                    this.locationClient.startLocation();
                }
                lastAttemptTime = SystemClock.elapsedRealtime();
                lastRequestTime = lastAttemptTime;
                recorded = false;
                this.markCollectStart(ctx);
            }
        }
    }

    /**
     * Example: with scenes {A, B}, stopping A leaves B, so the client keeps running; stopping B
     * empties the set and tears the client down. The background scene stops the client even while
     * other scenes remain.
     */
    public void stopLocation(String businessSceneId) {
        AppLogger.log("LocationManager ------- stopLocation ------- " + businessSceneId);
        businessScenes.remove(businessSceneId);
        if (businessSceneId.equals("BackgroundScene") || businessScenes.isEmpty()) {
            BusinessWhiteListManager.INSTANCE.deactivateBusiness(businessSceneId);
            LocationReporter.INSTANCE.reportPlace("stopLocation", businessSceneId);
            // destroyClient nulls the client, so the next startLocation builds a fresh one through
            // prepareLocationClient but keeps the shared option.
            if (this.locationClient != null) {
                this.locationClient.stopLocation();
                this.destroyClient();
                this.unregisterProviderReceiver();
            }

            this.removeLocationMessages();
        } else {
            LocationReporter.INSTANCE.reportPlace("stopLocation return", businessSceneId);
        }
    }

    /**
     * Releases the continuous client and clears its pending staleness timer; it does nothing when
     * no client exists.
     */
    public void destroyClient() {
        if (this.locationClient != null) {
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.removeTimeoutCallbacks();
        }

    }

    private void removeTimeoutCallbacks() {
        if (handler == null) return;
        handler.removeMessages(MSG_LOCATION_TIMER);
        handler.removeCallbacks(null);
    }

    private void removeLocationMessages() {
        if (handler == null) return;
        handler.removeMessages(MSG_LOCATION_TIMER);
    }

    /**
     * Null is invalid; otherwise AMap's CoordinateConverter decides whether the coordinate is
     * usable.
     */
    public boolean isLocationValid(Location location) {
        return location == null ? false : CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns null until preferences are opened by initPrefs or prepareLocationClient, and
     * individual values are null when nothing was saved. longAddr and shortAddr both come from the
     * saved POI name, and cityName comes from the saved district.
     */
    @Nullable
    public Map<String, String> getLastLocationCache() {
        try {
            if (this.prefs != null) {
                HashMap<String, String> locat = new HashMap<>();
                locat.put("lat", this.prefs.getString("lastLat", null));
                locat.put("lng", this.prefs.getString("lastLng", null));
                locat.put("longAddr", this.prefs.getString("lastPoiName", null));
                locat.put("shortAddr", this.prefs.getString("lastPoiName", null));
                locat.put("cityName", this.prefs.getString("lastDistrict", null));
                locat.put("cityCode", this.prefs.getString("lastCityCode", null));
                return locat;
            }
        } catch (Exception e) {
            AppLogger.log(LOG_TAG, e);
        }

        return null;
    }

    /**
     * First lets checkLocationValidity schedule a fallback if the held fix is unusable. Then, when
     * the second value of the flag pair is on, it replaces an unusable fix with the continuous
     * client's last-known location. The result can still be null or invalid, because the fallback
     * finishes asynchronously.
     */
    public AMapLocation getLastLocation() {
        checkLocationValidity();
        if (appContext != null && AbTestFlags.INSTANCE.getFlagsOn(appContext).getSecond()) {
            if (isInvalidLocation(lastLocation) || !isLocationValid((Location) lastLocation)) {
                if (locationClient != null) {
                    AMapLocation aMapLocationCache = locationClient.getLastKnownLocation();
                    if (aMapLocationCache != null) {
                        lastLocation = aMapLocationCache;
                    }
                }
            }
        }

        return lastLocation;
    }

    /**
     * Picks one of two fallbacks for an unusable fix. An immediate one-shot request is used only
     * after the first continuous fix and before any one-shot request; otherwise, if the fix is
     * also stale, the two-minute timer is armed.
     */
    private void checkLocationValidity() {
        if (appContext == null) return;
        try {
            if (isInvalidLocation(lastLocation) || !isLocationValid((Location) lastLocation)) {
                AppLogger.log(LOG_TAG, "getCurAMapLocation 无效");
                if (fallbackAllowed && !firstLocationPending) {
                    AppLogger.log(LOG_TAG, "getCurAMapLocation == null, 发次单次定位兜底");
                    requestOnceLocation();
                } else if (isLocationStale()) {
                    openLocationTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log(LOG_TAG, "e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the shared application context and does nothing until appContext is set.
     */
    private void requestOnceLocation() {
        final Context context = appContext;
        if (context == null) return;
        getOnceLocation(context, new HLLocationListener(Type.ONCE, "HLLocation"));
    }

    /**
     * Replaces any pending timer message with one due in locationTimeoutMs, so repeated calls keep
     * only the latest deadline; without permission no timer is armed.
     */
    private void openLocationTimer() {
        if (appContext == null) return;
        if (!LocationHelper.INSTANCE.hasLocationPermission(appContext)) {
            AppLogger.log(LOG_TAG, "noHasLocationPermission");
            return;
        }
        AppLogger.log(LOG_TAG, "openLocationTimer");
        if (handler == null) {
            return;
        }
        try {
            Message msg = Message.obtain();
            msg.what = MSG_LOCATION_TIMER;
            if (handler != null) {
                handler.removeMessages(MSG_LOCATION_TIMER);
                handler.sendMessageDelayed(msg, locationTimeoutMs);
            }
        } catch (Exception e) {
            AppLogger.log(LOG_TAG, "openLocationTimer:" + e.getLocalizedMessage());
        }
    }

    /**
     * Called after each result, so the deadline moves another two minutes out; MessageHandler then
     * requests a fix only if the held one really is stale.
     */
    public void resetLocationTimer() {
        //有权限，开启定位计时任务
        if (appContext != null && LocationHelper.INSTANCE.hasLocationPermission(appContext)) {
            if (handler != null) {
                handler.removeMessages(MSG_LOCATION_TIMER);
                openLocationTimer();
            }
        }
    }

    /**
     * An exactly zero latitude or longitude counts as no fix; for example, (0.0, 116.4) is
     * invalid.
     */
    private boolean isInvalidLocation(AMapLocation location) {
        if (location == null) {
            return true;
        }
        if (location.getLatitude() == 0.0D || location.getLongitude() == 0.0D) {
            return true;
        }
        return false;
    }

    public String getCacheAddress() {
        if (cacheStore == null) {
            return "";
        } else {
            return cacheStore.getFeatureJson();
        }
    }

    public String getCacheExtra() {
        return cacheStore.getFeatureSnapshot();
    }

    /**
     * A null held fix yields (0, 0); otherwise the held coordinates are returned.
     */
    public LatLng getLatLng() {
        if (this.isInvalidLocation(this.lastLocation) && !this.isLocationValid(this.lastLocation)) {
            return new LatLng(0.0D, 0.0D);
        } else {
            return new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        }
    }

    /**
     * Reads the address built by requestRegeocode; it stays empty until that request succeeds.
     */
    @Deprecated
    public String getFormatAddress() {
        return this.regeocodeResult != null && this.regeocodeResult.getRegeocodeAddress() != null ? this.regeocodeResult.getRegeocodeAddress().getFormatAddress() : "";
    }

    /**
     * Each getLast accessor here prefers the live fix, then falls back to the value
     * saveLocationCache persisted, and then to an empty string when preferences are not open or
     * the key is absent.
     */
    public String getLastCity() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getCity())) {
            return this.lastLocation.getCity();
        } else {
            return this.prefs != null ? this.prefs.getString("lastCity", "") : "";
        }
    }

    public String getLastCityCode() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getCityCode())) {
            return this.lastLocation.getCityCode();
        } else {
            return this.prefs != null ? this.prefs.getString("lastCityCode", "") : "";
        }
    }

    public String getLastAdCode() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getAdCode())) {
            return this.lastLocation.getAdCode();
        } else {
            return this.prefs != null ? this.prefs.getString("lastAdCode", "") : "";
        }
    }

    public String getLastDistrict() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getDistrict())) {
            return this.lastLocation.getDistrict();
        } else {
            return this.prefs != null ? this.prefs.getString("lastDistrict", "") : "";
        }
    }

    public String getLastStreet() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getStreet())) {
            return this.lastLocation.getStreet();
        } else {
            return this.prefs != null ? this.prefs.getString("lastStreet", "") : "";
        }
    }

    public String getLastStreetNumber() {
        if (this.lastLocation != null && !TextUtils.isEmpty(this.lastLocation.getStreetNum())) {
            return this.lastLocation.getStreetNum();
        } else {
            return this.prefs != null ? this.prefs.getString("lastStreetNumber", "") : "";
        }
    }

    @Deprecated
    public String getRegeocodeCityCode() {
        return this.regeocodeResult != null && this.regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(this.regeocodeResult.getRegeocodeAddress().getCityCode()) ? this.regeocodeResult.getRegeocodeAddress().getCityCode() : "";
    }

    @Deprecated
    public String getRegeocodeAdCode() {
        return this.regeocodeResult != null && this.regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(this.regeocodeResult.getRegeocodeAddress().getAdCode()) ? this.regeocodeResult.getRegeocodeAddress().getAdCode() : "";
    }

    /**
     * Builds the reverse-geocode result from the one-shot fix's own address fields rather than
     * from a geocoder query, hands it to the callback, and then records the fix. Failures reach
     * neither the callback nor the stored result.
     */
    @Deprecated
    public void requestRegeocode(Context ctx, final RegeocodeCallback callback) {
        this.getOnceLocation(ctx, new LocationCallback() {
            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                RegeocodeAddress regeocodeAddress = new RegeocodeAddress();
                regeocodeAddress.setAdCode(aMapLocation.getAdCode());
                regeocodeAddress.setCityCode(aMapLocation.getCityCode());
                regeocodeAddress.setFormatAddress(aMapLocation.getAddress());
                LocationManager.this.regeocodeResult = new RegeocodeResult(null, regeocodeAddress);
                if (callback != null) {
                    callback.onRegeocoded(LocationManager.this.regeocodeResult);
                }

                LocationManager.this.updateAMapLocation(aMapLocation);
            }

            @Override
            public void onLocationFail(int errorCode, String errorInfo) {
            }
        });
    }

    /**
     * Handles each result of the continuous client, and the order matters. The first result of a
     * start cycle is reported, the startup collection report is closed, and option listeners are
     * offered the result under their throttle. Only then does a success update the held fix, reset
     * the timer, start first-fix work and reach map listeners; a failure goes to the fail
     * listeners and lastErrorCode.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        AppLogger.log(LOG_TAG + " " + businessScenes.toString() + " " + aMapLocation.toStr());
        // Code 12, which this code logs as permission denied, is not reported; instead it restarts
        // the latency clock, so the next result is measured from now.
        if (!this.recorded) {
            if (aMapLocation.getErrorCode() == 12) {
                AppLogger.log("onLocationChanged:permission denied");
                this.lastAttemptTime = SystemClock.elapsedRealtime();
                this.lastRequestTime = this.lastAttemptTime;
            } else {
                LocationReporter.INSTANCE.reportLocation(this.lastAttemptTime, aMapLocation);
                AppLogger.log("onLocationChanged:recorded");
                this.recorded = true;
            }
        }

        // Only the first result after markCollectStart is reported, success or not, because
        // reportCollectResult sets collectFinished.
        if (!collectFinished && collectStarted) {
            reportCollectResult(aMapLocation.getErrorCode() == 0 ? true : false);
        }

        if (this.optionListeners != null) {
            try {
                Iterator<ConfigurableLocationCallback> iterator = this.optionListeners.iterator();
                while (iterator.hasNext()) {
                    ConfigurableLocationCallback item = iterator.next();
                    // Throttling is per option type: the gap is the option's cycle when that
                    // exceeds 1000 ms, else 1000 ms. Example: with a cycle of 5000 and the last
                    // success delivered 3000 ms ago, this result is skipped. Only successes stamp
                    // the time, so failures pass whenever the gap since the last success is long
                    // enough, and callbacks that share a type share one stamp.
                    String key = item.getOptions().getType();
                    Long threshold = 1000L;
                    if (item.getOptions().getCycle() > 1000L) {
                        threshold = item.getOptions().getCycle();
                    }
                    Long v = this.lastDeliveryTimes.get(key);
                    if (v == null) {
                        v = 0L;
                    }

                    if (System.currentTimeMillis() - v >= threshold) {
                        try {
                            if (aMapLocation.getErrorCode() == 0) {
                                item.onLocationSuccess(aMapLocation);
                                this.lastDeliveryTimes.put(key, System.currentTimeMillis());
                            } else {
                                String error = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                                item.onLocationFail(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                                Log.e(LOG_TAG, error);
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "location changed", e);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.log(LOG_TAG, "onLocationChanged location :" + e.getLocalizedMessage());
            }
        }

        if (aMapLocation.getErrorCode() == 0) {
            this.updateAMapLocation(aMapLocation);
            if (eternaListener != null) {
                eternaListener.onLocationSuccess(aMapLocation);
            }
            resetLocationTimer();

            // First-fix work runs once it succeeds; clearing the flag before the handoff keeps the
            // drain loop from being started twice.
            if (firstLocationPending) {
                //支持通过实验关闭回调重构代码
                if (callbackRefactored) {
                    firstLocationPending = false;
                    Log.d(LOG_TAG, "Got first location");
                    try {
                        // One pooled thread takes queued callbacks in FIFO order and runs each on
                        // another pooled thread while it waits, so callbacks never overlap. An
                        // exception in a callback is logged and the loop goes on; an interrupt
                        // while waiting on the queue, or a rejected submit, ends the loop.
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    while (true) {
                                        Future<?> result = callbackExecutor.submit(callbackQueue.take());
                                        try {
                                            result.get(); //block the current thread
                                        } catch (ExecutionException e) {
                                            Log.e(LOG_TAG, String.format("Callback executes failed: %s", e));
                                        } catch (InterruptedException e) {
                                            Log.e(LOG_TAG, "Callback is interrupted");
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    Log.e(LOG_TAG, "Be interrupted while taking callback from callback queue.");
                                } catch (RejectedExecutionException e) {
                                    Log.e(LOG_TAG, "Callback is rejected by callback executor");
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.toString());
                        BlockingQueue<Runnable> _callbackQueue = callbackQueue;
                        callbackQueue = new LinkedBlockingQueue<>(0);
                        _callbackQueue.clear();
                        Log.e(LOG_TAG, "Unexpected error occurs while transferring callback to thread pool.");
                        callbackExecutor = null;
                    }
                } else {
                    //启动信息采集
                    try {
                        // Starts the collection component with the arguments as given (300000 ms,
                        // 30.0F, 30); if that throws, the flag stays set and the next successful
                        // fix tries again.
                        InfoCollectionGate.INSTANCE.startCollection(appContext, 5 * 60 * 1000L, 30.0F, 30);
                        firstLocationPending = false;
                    } catch (Exception e) {
                        AppLogger.log("信息采集组件启动失败");
                    }
                }
            }

            // Map listeners get only successful fixes, and each call is wrapped separately, so one
            // failing listener does not stop the rest.
            if (this.mapLocationListeners != null) {
                try {
                    Iterator<LocationSource.OnLocationChangedListener> locationChangedListener =
                            this.mapLocationListeners.iterator();
                    while (locationChangedListener.hasNext()) {
                        LocationSource.OnLocationChangedListener listener =
                                locationChangedListener.next();
                        try {
                            listener.onLocationChanged(aMapLocation);
                        } catch (Exception e) {
                            Log.e("LocationManager", "location changed", e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Failures leave the held fix untouched; they go to the fail listeners and are kept in
            // lastErrorCode for the launch report.
            String error = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            this.notifyLocationFail(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            lastErrorCode = aMapLocation.getErrorCode();
            AppLogger.error(LOG_TAG, error);
        }
    }


    /**
     * Persists only when both city and city code are present, so a fix without address data keeps
     * the previous address; apply writes asynchronously. Coordinates are saved as decimal strings,
     * which getLastLocationCache reads back.
     */
    private void saveLocationCache(@Nullable AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }

        if (!TextUtils.isEmpty(aMapLocation.getCity()) && !TextUtils.isEmpty(aMapLocation.getCityCode())) {
            if (this.prefs != null) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("lastCity", aMapLocation.getCity());
                editor.putString("lastCityCode", aMapLocation.getCityCode());
                editor.putString("lastAdCode", aMapLocation.getAdCode());
                editor.putString("lastDistrict", aMapLocation.getDistrict());
                editor.putString("lastStreet", aMapLocation.getStreet());
                editor.putString("lastStreetNumber", aMapLocation.getStreetNum());
                editor.putString("lastPoiName", aMapLocation.getPoiName());
                editor.putString("lastLat", Double.toString(aMapLocation.getLatitude()));
                editor.putString("lastLng", Double.toString(aMapLocation.getLongitude()));
                editor.apply();
            }
        }
    }

    /**
     * Feeds the feature store and appends a history record stamped with lastLocationTime, which
     * updateAMapLocation sets just before calling here.
     */
    private void dispatchLocation(AMapLocation aMapLocation) {
        if (cacheStore != null) {
            cacheStore.onLocationChanged(aMapLocation);
        }

        LocationDataSourceCache.getInstance().add(new HLLocationDataSource(
                aMapLocation.getLatitude(),
                aMapLocation.getLongitude(),
                lastLocationTime,
                aMapLocation.getAccuracy(),
                aMapLocation.getGpsAccuracyStatus(),
                aMapLocation.getLocationType()
        ));

    }

    /**
     * Duplicates are ignored, so a listener added twice needs only one remove.
     */
    public void addMapLocationListener(LocationSource.OnLocationChangedListener listener) {
        if (listener == null) {
            return;
        }

        Log.i("onLocationChanged", "addLocationChangedListener:" + listener.getClass().getName());
        if (!this.mapLocationListeners.contains(listener)) {
            this.mapLocationListeners.add(listener);
        }

    }

    public void removeMapLocationListener(LocationSource.OnLocationChangedListener listener) {
        if (listener == null) {
            return;
        }

        if (this.mapLocationListeners == null) {
            return;
        }

        this.mapLocationListeners.remove(listener);
    }

    /**
     * Builds the shared option once. If appContext is still null at that point, the purpose and
     * cache flags are left unset and are not revisited, because later calls see the existing
     * option.
     */
    private void prepareClientOption() {
        if (this.clientOption == null) {
            this.clientOption = MapServices.createLocationOption(1000L);
            this.clientOption.setMockEnable(this.mockEnable);
            if (appContext == null) {
                return;
            }
            if (AbTestFlags.INSTANCE.getFlagsOff(appContext).getSecond()) {
                this.clientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
            }

            this.clientOption.setLocationCacheEnable(AbTestFlags.INSTANCE.getFlagsOn(appContext).getFirst());
        }
    }

    /**
     * The list is created on first add, and duplicates are ignored.
     */
    public void addFailListener(LocationErrorListener listener) {
        if (listener == null) {
            return;
        }

        if (this.failListeners == null) {
            this.failListeners = new CopyOnWriteArrayList<>();
        }
        if (!this.failListeners.contains(listener)) {
            this.failListeners.add(listener);
        }

    }

    public void removeFailListener(LocationErrorListener listener) {
        if (listener == null) {
            return;
        }

        if (this.failListeners != null && !this.failListeners.isEmpty()) {
            this.failListeners.remove(listener);
        }

    }

    /**
     * 通知定位失败信息
     */
    private void notifyLocationFail(int errorCode, String errorInfo) {
        // An exception thrown by any listener ends delivery to the remaining listeners and is
        // swallowed.
        try {
            if (this.failListeners == null) {
                return;
            }


            Iterator<LocationErrorListener> iter = this.failListeners.iterator();

            while (iter.hasNext()) {
                LocationErrorListener listener = iter.next();
                listener.onLocationFail(errorCode, errorInfo);
            }
        } catch (Exception e) {
        }

    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /**
     * Option listeners receive failures as well as successes, throttled per option type in
     * onLocationChanged.
     */
    public void addOptionListener(ConfigurableLocationCallback listener) {
        if (listener == null) {
            return;
        }
        Log.i("onLocationChanged", "addOptionLocationChangedListener:" + listener.getClass().getName());
        if (!this.optionListeners.contains(listener)) {
            this.optionListeners.add(listener);
        }

    }

    public void removeOptionListener(ConfigurableLocationCallback listener) {
        if (listener == null) {
            return;
        }

        if (this.optionListeners == null) {
            return;
        }
        this.optionListeners.remove(listener);
    }

    /**
     * State listeners are called only from dispatchLocationState, five seconds after construction.
     */
    public void addStateListener(BooleanCallback listener) {
        if (listener == null) {
            return;
        }

        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener);
        }

    }

    public void removeStateListener(BooleanCallback listener) {
        if (listener == null) {
            return;
        }

        if (this.stateListeners == null) {
            return;
        }
        this.stateListeners.remove(listener);
    }


    /**
     * Each call builds its own client with a once-only option and destroys it after the first
     * result, so concurrent calls share only lastErrorCode, endTime, lastRequestTime and the held
     * fix. Failures before the request report negative codes: -2 without permission, -3 for a null
     * context and -4 when no client can be built. A null context skips the permission check and
     * then fails with -3.
     */
    public void getOnceLocation(Context ctx, final LocationCallback callback) {

        AppLogger.log(LOG_TAG, "getOnceLocation 发次单次定位");
        if (ctx != null && !LocationHelper.INSTANCE.hasLocationPermission(ctx)) {
            AppLogger.log(LOG_TAG + " 无定位权限 ");
            if (callback != null) {
                callback.onLocationFail(-2, "无定位权限");
            }

            lastErrorCode = -2;
            return;
        }

        if (BusinessWhiteListManager.INSTANCE.getBackgroundState().equals("0")) {
            if (callback != null) {
                callback.onLocationFail(-999, "无后台定位权限");
                AppLogger.log(LOG_TAG, "无后台定位权限");
                LocationReporter.INSTANCE.reportPlace("getOnceLocation", "无后台定位权限");
            }

            lastErrorCode = -999;

        }


        if (ctx == null) {
            AppLogger.log(LOG_TAG, "context is null");
            if (callback != null) {
                callback.onLocationFail(-3, "context be not null");
            }

            lastErrorCode = -3;
            return;
        }
        // Once any one-shot request reaches this point, checkLocationValidity stops issuing its
        // own one-shot fallback.
        fallbackAllowed = false;
        String ctxName = ctx != null ? ctx.getClass().getName() : "context name unKnow";
        LocationReporter.INSTANCE.reportPlace("getOnceLocation", "context:" + ctxName);
        // Privacy flags are pushed to the SDKs before the client is created; a null client is
        // logged as a compliance setup problem.
        initPrivacy(ctx);
        final LocationClient client = MapServices.createLocationClient(ctx);
        if (client == null) {
            AppLogger.log(LOG_TAG, "请检查合规是否设置成功");
            if (callback != null) {
                callback.onLocationFail(-4, "定位初始化失败，请检查合规是否设置成功");
            }

            lastErrorCode = -4;
            return;
        }

        AMapLocationClientOption option = MapServices.createLocationOption(1000L);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(AbTestFlags.INSTANCE.getFlagsOff(ctx).getFirst());
        option.setLocationCacheEnable(AbTestFlags.INSTANCE.getFlagsOn(ctx).getFirst());

        option.setMockEnable(mockEnable);
        // The random id ties this listener to its start time in requestTimes, which is used for
        // the latency report.
        final int requestId = ThreadLocalRandom.current().nextInt();
        requestTimes.put(requestId, SystemClock.elapsedRealtime());
        lastRequestTime = SystemClock.elapsedRealtime();
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                endTime = requestTimes.get(requestId);
                if (aMapLocation == null) {
                    if (callback != null) {
                        callback.onLocationFail(-1, "AMapLocation is null");
                    }

                    lastErrorCode = -1;

                    if (client != null) {
                        client.stopLocation();
                        client.onDestroy();
                    }

                    return;
                }

                // Code 12 results are not reported, matching onLocationChanged.
                if (aMapLocation.getErrorCode() != 12) {
                    Long mRequestTime = requestTimes.get(requestId);
                    LocationReporter.INSTANCE.reportLocation(mRequestTime, aMapLocation);
                }

                // A success is recorded through updateAMapLocation before the caller's callback
                // runs, so the callback can already read the same fix from getLastLocation.
                if (aMapLocation.getErrorCode() == 0) {
                    LocationManager.this.updateAMapLocation(aMapLocation);
                    if (callback != null) {
                        callback.onLocationSuccess(aMapLocation);
                    }
                } else {
                    if (callback != null) {
                        callback.onLocationFail(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                    lastErrorCode = aMapLocation.getErrorCode();
                }

                // Every result pushes the staleness timer out, whether it succeeded or failed, and
                // the one-shot client is then released.
                resetLocationTimer();
                if (client != null) {
                    client.stopLocation();
                    client.onDestroy();
                }
            }
        });
        client.setLocationOption(option);
        client.stopLocation();
        client.startLocation();
    }

    /**
     * Makes the startup request on its own client, with the continuous option's purpose and cache
     * flags but no once-only flag; the listener destroys the client after the first result either
     * way. A null result or a failure calls initAppLocation again while retryCount is below three.
     */
    private void requestAppLocation(Context context) {
        final LocationClient client = MapServices.createLocationClient(context.getApplicationContext());
        BusinessWhiteListManager.INSTANCE.init(context);
        if (client == null) {
            AppLogger.log("LocationManager-- initAppLocation is LocationFail--");
            return;
        }
        AMapLocationClientOption option = MapServices.createLocationOption(1000L);
        if (AbTestFlags.INSTANCE.getFlagsOff(context).getSecond()) {
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        }
        option.setLocationCacheEnable(AbTestFlags.INSTANCE.getFlagsOn(context).getFirst());
        final int requestId = ThreadLocalRandom.current().nextInt();
        requestTimes.put(requestId, SystemClock.elapsedRealtime());
        if (eternaListener == null) {
            eternaListener = new HLLocationListener(Type.ONCE, "HLApp");
        }
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null) {
                    AppLogger.log("LocationManager-------- initAppLocation aMapLocation is null --------");
                    // A null result is retried like a failure, but the reporting listener is not
                    // told.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        initAppLocation(appContext);
                    }
                    client.stopLocation();
                    client.onDestroy();
                    return;
                }

                if (aMapLocation.getErrorCode() != 12) {
                    Long mRequestTime = requestTimes.get(requestId);
                    LocationReporter.INSTANCE.reportLocation(mRequestTime, aMapLocation);
                }

                // The startup request can also close the collection report, depending on which
                // result arrives first.
                if (!collectFinished && collectStarted) {
                    reportCollectResult(aMapLocation.getErrorCode() == 0);
                }

                if (aMapLocation.getErrorCode() == 0) {
                    AppLogger.log("LocationManager-------- initAppLocation success --------");
                    if (eternaListener != null) {
                        eternaListener.onLocationSuccess(aMapLocation);
                    }
                    LocationManager.this.updateAMapLocation(aMapLocation);
                } else {
                    AppLogger.log("LocationManager-------- initAppLocation fail --------");
                    if (eternaListener != null) {
                        eternaListener.onLocationFail(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                    lastErrorCode = aMapLocation.getErrorCode();
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        initAppLocation(appContext);
                    }
                }

                if (client != null) {
                    client.stopLocation();
                    client.onDestroy();
                }
            }
        });
        client.setLocationOption(option);
        client.startLocation();
    }

    /**
     * Pushes privacy flags and stores the application context, and stops there without permission.
     * Otherwise it opens the collection report and runs the request off the main thread. Retries
     * from requestAppLocation come back through here with appContext.
     */
    public void initAppLocation(final Context context) {
        initPrivacy(context);
        AppLogger.log("LocationManager-------- initAppLocation --------");
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (context != null && !LocationHelper.INSTANCE.hasLocationPermission(context)) {
            AppLogger.log("LocationManagerinitAppLocation 无定位权限");
            return;
        }
        appContext = context.getApplicationContext();
        markCollectStart(context);
        try {
            //主线程上切到后台线程发起定位
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestAppLocation(context);
                    }
                });
            } else {
                requestAppLocation(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LocationManagerinit Location exception :" + e.getLocalizedMessage());
        }
        // Also refreshes permissionState through the coarse check, which isLocationUsable and both
        // reports read.
        backgroundPermissionGranted = hasAllLocationPermission(context);
    }

    /**
     * Applies the user's single privacy answer to the maps, search and navigation SDKs, as both
     * shown and agreed.
     */
    private void initPrivacy(Context context) {
        boolean agreed = DeviceUtils.isPrivacyAgreed(context);
        MapsInitializer.updatePrivacyShow(context, agreed, agreed);
        MapsInitializer.updatePrivacyAgree(context, agreed);
        ServiceSettings.updatePrivacyShow(context, agreed, agreed);
        ServiceSettings.updatePrivacyAgree(context, agreed);
        NaviSetting.updatePrivacyAgree(context, agreed);
        NaviSetting.updatePrivacyShow(context, agreed, agreed);
    }

    /**
     * Reporting-only listener: each result stamps endTime and sends one latency event tagged with
     * its type. Its AMap callback is empty, so it acts only through the LocationCallback methods.
     */
    class HLLocationListener implements AMapLocationListener, LocationCallback {

        Type type;
        String businessSceneId;

        public HLLocationListener(Type type, String businessSceneId) {
            this.type = type;
            this.businessSceneId = businessSceneId;

        }


        @Override
        public void onLocationSuccess(AMapLocation location) {
            endTime = SystemClock.elapsedRealtime();
            AppLogger.log(LOG_TAG, String.valueOf("onLocationSuccess location :" + (location != null)));
            reportLocationEvent(type, location.getLatitude(), location.getLongitude(), true);
        }

        @Override
        public void onLocationFail(int errorCode, String errorInfo) {
            endTime = SystemClock.elapsedRealtime();
            reportLocationEvent(type, 0, 0, false);
            AppLogger.log(LOG_TAG, "getchace loacation onLocationFail:" + errorInfo);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

        }
    }

    /**
     * Runs on the looper thread that created the instance; it handles the staleness timer and its
     * cancellation.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION_TIMER:
                    //每次重置计时器并不代表定位数据真的延时了
                    //因此，只有当当前位置过时了，才发起一次定位
                    if (appContext != null && isLocationStale()) {
                        requestOnceLocation();
                    }
                    break;
                case MSG_CANCEL_TIMER:
                    //取消前一次的计时器
                    removeMessages(MSG_LOCATION_TIMER);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The ordinal is reported as getType in reportLocationEvent (ONCE 0, CACHE 1, ETERNA 2), so
     * reordering the constants changes the reported values.
     */
    enum Type {
        ONCE,
        CACHE,
        ETERNA,
        SYSTEM,
        AMAP,
        NULL
    }

    /**
     * On a provider change, restarts the continuous client when GPS or network is available; with
     * no client it does nothing.
     */
    class ProviderReceiver extends BroadcastReceiver {
        ProviderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.this.isLocationProviderEnabled(context) && LocationManager.this.locationClient != null) {
                AppLogger.log("LocationManager", "LocationClient startLocation");
                LocationManager.this.locationClient.startLocation();
            }

        }
    }

    public interface LocationErrorListener {
        void onLocationFail(int errorCode, String errorInfo);
    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance, so construction
     * is lazy and happens exactly once.
     */
    private static class InstanceHolder {

        private static final LocationManager instance = new LocationManager();

    }

    /**
     * 采集埋点
     */
    private void markCollectStart(Context context) {
        // Starts the timing only once and only with coarse permission; calls after that, or after
        // the report, do nothing.
        if (!collectFinished && !collectStarted && hasCoarseLocationPermission(context)) {
            collectStartTime = System.currentTimeMillis();
            collectStarted = true;
        }
    }

    /**
     * Sends one APM log with the time elapsed since markCollectStart; for example, a start at 2000
     * and a report at 2900 give a locationTime of "900". collectFinished keeps it from repeating.
     */
    private void reportCollectResult(boolean success) {
        if (!collectStarted) return;
        collectFinished = true;
        long costTime = System.currentTimeMillis() - collectStartTime;
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", "Platform");
        map.put("eventId", "map.location.info");
        map.put("locationTime", Long.valueOf(costTime).toString());
        map.put("isSuccess", success ? "1" : "0");
        HuskyAPM.saveCustomLog(map);
    }

    /**
     * 获取应用targetSdkVersion
     */
    private static int getTargetSdkVersion(Context context) {
        // Returns 0 for a null context or a failed lookup, which sends callers down the
        // PermissionChecker branch.
        if (context == null) return 0;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * On Android M and later, checks coarse location through Context when targeting M or later and
     * through PermissionChecker otherwise. A grant is also remembered in permissionState, while a
     * denial leaves that field as it was.
     */
    private boolean hasCoarseLocationPermission(Context context) {
        int result = PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                if (result == PackageManager.PERMISSION_GRANTED) {
                    permissionState = result;
                    return true;
                }
            } else {
                result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

                if (result == PackageManager.PERMISSION_GRANTED) {
                    permissionState = result;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts from the coarse check and, on Android Q and later, also requires background location,
     * using the same target-SDK split.
     */
    private boolean hasAllLocationPermission(Context context) {
        boolean result = true;

        try {
            result = hasCoarseLocationPermission(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                    int backgroundPermission = context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    if (backgroundPermission != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                } else {
                    int backgroundPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    if (backgroundPermission != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 启用后台定位
     */
    public void enableBackgroundLocation() {
        // Does nothing until the continuous client exists; the SDK is given the notification built
        // below under a fixed id.
        if (this.locationClient != null) {
            this.locationClient.enableBackgroundLocation(
                    BACKGROUND_NOTIFICATION_ID,
                    buildForegroundNotification());

            LocationReporter.INSTANCE.reportPlace("enableBackgroundLocation", "true");
        }
    }

    /**
     * 关闭后台定位
     */
    public void disableBackgroundLocation() {
        // Does nothing without a continuous client.
        if (locationClient != null) {
            locationClient.disableBackgroundLocation(true);

            LocationReporter.INSTANCE.reportPlace("disableBackgroundLocation", "false");
        }
    }

    private Notification buildForegroundNotification() {
        // 获取一个Notification构造器
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(appContext, NotificationHelper.getChannelId());

        // The notification opens the portal activity by class name and shows the app name as title
        // and in its text; appContext must already be set.
        Intent nfIntent = new Intent();
        nfIntent.setClassName(appContext, "com.cytavel.atlas.business.portal.PortalActivity");
        String name = com.blankj.utilcode.util.AppUtils.getAppName();

        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, nfIntent, 0))
                .setSmallIcon(AppResources.getResource().getIconResId())
                .setContentTitle(name)
                .setContentText(name + "使用中")
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }


    private void dispatchLocationState(Context context) {
        // Runs once, five seconds after construction, when the feature flag is on. Listeners
        // receive true only when permission is granted, no accurate fix exists yet, and Wi-Fi is
        // off.
        if (!AbTestFlags.INSTANCE.isFeatureOpen(context)) return;

        //wifi是否关闭获取
        boolean wifiState = isLocationUsable() && !NetworkUtils.isWifiEnabled(context);

        for (BooleanCallback listener : stateListeners) {
            listener.onResult(wifiState);
        }
    }

    /**
     * True when permission was seen granted (state 0) but the held fix is missing or no accurate
     * fix has arrived.
     */
    private Boolean isLocationUsable() {
        return permissionState == 0 && (isInvalidLocation(lastLocation) || !hasAccurateLocation);
    }

    /**
     * Sends nothing when reporting is off or maxCount events were already sent. rt is endTime
     * minus lastRequestTime, both elapsedRealtime values; for example, a request at 5000 and a
     * result at 6200 give an rt of "1200". Failures are reported with zero coordinates and a
     * result of "2".
     */
    private void reportLocationEvent(Type type, double lat, double lng, boolean success) {
        if (!timesEnabled || ubtEventCount >= maxCount) return;
        try {
            UbtEvent event = new UbtEvent("apm_location_result",
                    "ecoexpress");
            String startTime = String.valueOf(lastRequestTime);
            String endTime = String.valueOf(LocationManager.this.endTime);
            event.putBusinessInfo("startTimeLength", startTime);
            event.putBusinessInfo("endTimeLength", endTime);
            event.putBusinessInfo("rt", String.valueOf(Long.parseLong(endTime) - Long.parseLong(startTime)));
            event.putBusinessInfo("result", success ? "1" : "2");
            event.putBusinessInfo("locationPermission", permissionState);
            event.putBusinessInfo("location_lon", lng);
            event.putBusinessInfo("location_lat", lat);
            String appState = AppForegroundState.getInstance().isBackground() ? "1" : "0";
            event.putBusinessInfo("appState", appState);
            event.putBusinessInfo("getType", type.ordinal());
            event.putBusinessInfo("lastGetTimeLength", String.valueOf(lastLocationTime));
            if (ubtEventCount < maxCount) {
                HiUbtManager.getInstance().trackEvent(event);
                ubtEventCount++;
                lastUbtTime = System.currentTimeMillis();
            } else {
                long period = System.currentTimeMillis() - lastUbtTime;
                if (period > LocationManager.timesInterval) {
                    HiUbtManager.getInstance().trackEvent(event);
                    ubtEventCount++;
                    lastUbtTime = System.currentTimeMillis();
                }

            }
        } catch (Exception e) {
            AppLogger.log(LOG_TAG, "ubtEvent Fail:" + e.getLocalizedMessage());
        }

    }

    /**
     * Sent once, ten seconds after construction, when the startup-collection experiment is on.
     * locationTimeLength is the first fix time minus the init time, or 0 when there is no fix.
     * Coordinates, type and accuracy stay zero unless the held fix has nonzero coordinates.
     */
    private void reportLaunchCollect() {
        if (!startCollectEnabled) return;
        try {
            double lat = 0;
            double lng = 0;
            int locationType = 0;
            float hAccuracy = 0;

            // Usable here means only nonzero coordinates; the AMap coordinate check used elsewhere
            // is not applied.
            boolean isUsable = !isInvalidLocation(lastLocation);
            if (isUsable) {
                locationType = lastLocation.getLocationType();
                hAccuracy = lastLocation.getAccuracy();//m
                lat = lastLocation.getLatitude();
                lng = lastLocation.getLongitude();
            }

            long locationTime = 0;
            if (firstLocationTime != 0) {
                locationTime = firstLocationTime - LocationManager.initTime;
            }

            String isWifiOpen = String.valueOf(NetworkUtils.isWifiEnabled(Utils.getApp()));

            // The reported background flag is "1" exactly when the background state reads "0".
            boolean background = BusinessWhiteListManager.INSTANCE.getBackgroundState().equals("0");

            String uuid = DeviceIdProvider.INSTANCE.getId();

            UbtEvent event = new UbtEvent("apm_APP_start_location_usable",
                    "hitch");

            event.putBusinessInfo("map_session_id", uuid);
            event.putBusinessInfo("locationTimeLength", String.valueOf(locationTime));
            event.putBusinessInfo("locationAuthorized", permissionState == PackageManager.PERMISSION_GRANTED ? "1" : "2");
            event.putBusinessInfo("isUsable", isUsable ? "1" : "2");
            event.putBusinessInfo("getLocationTms", String.valueOf(LocationManager.firstLocationTime));
            event.putBusinessInfo("errorCode", lastErrorCode);
            event.putBusinessInfo("backgroundlocationAuthorized", backgroundPermissionGranted ? "1" : "2");
            event.putBusinessInfo("locationTpye", locationType);
            event.putBusinessInfo("hAccuracy", hAccuracy);
            event.putBusinessInfo("latitude", lat);
            event.putBusinessInfo("longitude", lng);
            event.putBusinessInfo("openWifi", isWifiOpen);
            event.putBusinessInfo("background", background ? "1" : "2");
            if (LocationManager.this.lastLocation != null) {
                event.putBusinessInfo("gpsAccuracy", LocationManager.this.lastLocation.getGpsAccuracyStatus());
            }

            HiUbtManager.getInstance().trackEvent(event);
        } catch (Exception e) {
            AppLogger.log(LOG_TAG, "ubtLaunchCollect Fail:" + e.getLocalizedMessage());
        }

    }

}
