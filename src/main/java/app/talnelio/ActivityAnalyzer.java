package app.talnelio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import com.cytavel.allpay.paycomponent.callback.ActivityLifecycleAdapter;
import com.cytavel.apm.matrix.HuskyAPM;
import com.cytavel.apm.matrix.battery.BatteryMetricManager;
import com.cytavel.apm.matrix.bean.HBLayerInfo;
import com.cytavel.apm.matrix.record.APMEventRecorder;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.publicbundle.logger.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks per-page load time. A page gets a cache entry on creation or on a custom start mark, and
 * is reported once, on first window focus or on a custom end mark, whichever applies.
 */
public class ActivityAnalyzer extends ActivityLifecycleAdapter implements WindowFocusListener {

    static final String TAG = "ActivityAnalyzer";

    private static ActivityAnalyzer INSTANCE;

    private static String currentScene;

    public static String getCurrentScene() {
        return currentScene;
    }

    /**
     * Replaces any earlier instance, so calling this twice registers a second lifecycle listener
     * while the static helpers reach only the newest one.
     */
    public static void install(Application app) {
        INSTANCE = new ActivityAnalyzer();
        INSTANCE.registerCallbacks(app);

        INSTANCE.pageRecords.clear();

        // Seeds the record list with a launch entry, for example "app launch,1700000000000".
        String recordStr = "app launch" + "," + System.currentTimeMillis();
        INSTANCE.pageRecords.add(recordStr);
    }

    private void registerCallbacks(Application application) {
        AppLogger.log(TAG, "page load module start");
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Does nothing until install has run. Accepts any object, so non-Activity pages can be timed
     * too.
     */
    public static void notePageStart(Object activity) {
        if (INSTANCE != null) {
            INSTANCE.recordPageStartTime(activity);
        }
    }

    public static void notePageEnd(Object activity) {
        if (INSTANCE != null) {
            INSTANCE.recordPageEndTime(activity);
        }
    }

    /**
     * The entry is reused if one already exists, so a second start mark overwrites the first
     * custom start time.
     */
    private void recordPageStartTime(Object activity) {
        AppLogger.log(TAG, "call recordPageStartTime " + activity);
        if (activity == null) {
            AppLogger.log(TAG, "activity is null, ignore record page start time");
            return;
        }

        // Pages that are already finishing get no start time
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            AppLogger.log(TAG, activity + " is activity, check finish");
            if (a.isFinishing()) {
                AppLogger.log(TAG, "activity is finishing, ignore record page start time");
                return;
            }
            AppLogger.log(TAG, activity + " is activity, check finish end");
        }
        HBLayerInfo hbLayerInfo = createActivityCache(activity);
        if (hbLayerInfo == null) {
            return;
        }
        hbLayerInfo.customStartTime = System.currentTimeMillis();
        AppLogger.log(TAG, "recordPageStartTime custom start time " + activity + " " + hbLayerInfo.customStartTime);
    }

    /**
     * Needs a prior custom start mark. Without one the auto path in onPageFocused owns the report
     * instead.
     */
    private void recordPageEndTime(Object activity) {
        AppLogger.log(TAG, "call recordPageEndTime " + activity);
        if (activity == null) {
            return;
        }

        HBLayerInfo hbLayerInfo = getLayerInfo(activity);
        if (hbLayerInfo == null) {
            AppLogger.log(TAG, "hbLayerInfo not found, ignore record page end time");
            return;
        }
        AppLogger.log(TAG, activity + " getLayerInfoByActivity " + hbLayerInfo);
        if (hbLayerInfo.customStartTime == null) {
            AppLogger.log(TAG, activity + " hbLayerInfo.customStartTime is null, ignore " + hbLayerInfo);
            return;
        }

        // The entry is saved and removed only when the elapsed time is positive. A zero or
        // negative duration, from a same-millisecond call or a clock change, leaves the entry
        // cached, to be cleared on destroy or timeout.
        if (!hbLayerInfo.alreadyUploadRecord) {
            hbLayerInfo.layerTime = System.currentTimeMillis() - hbLayerInfo.customStartTime;

            if (hbLayerInfo.layerTime > 0) {
                AppLogger.log(TAG, "upload custom layer info " + activity + " " + hbLayerInfo);
                APMEventRecorder.getInstance().saveLayerInfo(hbLayerInfo);
                removeLayerInfo(activity);
            } else {
                AppLogger.log(TAG, activity + " time is negative, ignore " + hbLayerInfo);
            }
        } else {
            AppLogger.log(TAG, activity + " already upload " + hbLayerInfo);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// cache

    // Cache key comparing the wrapped page by identity
    private static class ActivityKey {
        Object activity;

        public ActivityKey(Object activity) {
            this.activity = activity;
        }

        @Override
        public boolean equals(Object o) {
            // Assumes o is always an ActivityKey; the map only ever holds ActivityKey instances.
            ActivityKey activityKey = (ActivityKey) o;
            return activity == activityKey.activity;
        }

        @Override
        public int hashCode() {
            return activity.hashCode();
        }
    }

    /**
     * Concurrent map, because start and end marks may arrive from threads other than the lifecycle
     * callbacks.
     */
    private Map<ActivityKey, HBLayerInfo> layerInfoCache = new ConcurrentHashMap<>();

    private HBLayerInfo getLayerInfo(Object activity) {
        if (activity == null) {
            return null;
        }
        return layerInfoCache.get(new ActivityKey(activity));
    }

    private HBLayerInfo createActivityCache(Object activity) {
        AppLogger.log(TAG, "call createActivityCache " + activity);
        if (activity == null) {
            return null;
        }

        ActivityKey activityKey = new ActivityKey(activity);
        // The check and the later put are not atomic. Two concurrent first calls for one page
        // could both wrap the window callback.
        if (layerInfoCache.containsKey(activityKey)) {
            HBLayerInfo hbLayerInfo = layerInfoCache.get(activityKey);
            AppLogger.log(TAG, activity + " is cached, return " + hbLayerInfo);
            return hbLayerInfo;
        }

        AppLogger.log(TAG, activity + " not cached");

        ActivityWindowCallback activityWindowCallback = null;

        // Only real Activities get their window callback wrapped. Other pages can be reported only
        // through the custom start and end marks.
        if ((activity instanceof Activity)) {
            Activity a = (Activity) activity;
            activityWindowCallback = new ActivityWindowCallback(activity, a.getWindow().getCallback(), this);
            // The original callback is kept as delegate, so all window events still reach it after
            // the swap.
            a.getWindow().setCallback(activityWindowCallback);
            AppLogger.log(TAG, activity + " make activity window callback");
        }

        // The creation time is the base for the automatic duration when no custom start mark is
        // set.
        HBLayerInfo hbLayerInfo = new HBLayerInfo(activity, activityWindowCallback, activity.getClass().getCanonicalName(), System.currentTimeMillis());
        layerInfoCache.put(activityKey, hbLayerInfo);
        AppLogger.log(TAG, activity + " put into cache");
        return hbLayerInfo;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// event

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.log(TAG, "onActivityCreated " + activity);
        createActivityCache(activity);
        String recordStr = activity.getClass().getSimpleName() + "," + System.currentTimeMillis();
        // Goes through INSTANCE rather than this. The two are the same object as long as install
        // ran only once.
        INSTANCE.pageRecords.add(recordStr);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLogger.log(TAG, "onActivityDestroyed " + activity);
        // Removes this page, then sweeps entries whose page never reached an end mark so they
        // don't pile up.
        removeLayerInfo(activity);
        removeTimedOutEntries();
    }

    /////////////////////////////////////////////////////////////////////////////////////// watcher

    @Override
    public void onPageFocused(boolean hasFocus, ActivityWindowCallback activityWindowCallback) {
        // Runs on the first focus change only, whether the window gained or lost focus.
        HBLayerInfo hbLayerInfo = layerInfoCache.get(new ActivityKey(activityWindowCallback.getActivity()));
        if (hbLayerInfo == null) {
            return;
        }
        // The scene updates even when the page was already reported or is timed by custom marks.
        currentScene = hbLayerInfo.scene;
        AppLogger.log(TAG, activityWindowCallback.getActivity() + " getLayerInfoByActivity " + hbLayerInfo);
        // A custom start mark means recordPageEndTime will report, so the auto path is skipped.
        if (hbLayerInfo.customStartTime == null) {
            AppLogger.log(TAG, activityWindowCallback.getActivity() + " customStartTime is null, auto upload " + hbLayerInfo);
            if (!hbLayerInfo.alreadyUploadRecord) {
                // 没有使用自定义事件埋点则使用自动
                hbLayerInfo.layerTime = System.currentTimeMillis() - hbLayerInfo.startTime;
                if (hbLayerInfo.layerTime > 0) {
                    AppLogger.log(TAG, "auto upload layer info " + activityWindowCallback.getActivity() + " " + hbLayerInfo);
                    APMEventRecorder.getInstance().saveLayerInfo(hbLayerInfo);
                    removeLayerInfo(activityWindowCallback.getActivity());
                } else {
                    AppLogger.log(TAG, activityWindowCallback.getActivity() + " time is negative, ignore " + hbLayerInfo);
                }
            } else {
                AppLogger.log(TAG, activityWindowCallback.getActivity() + " already upload " + hbLayerInfo);
            }
        } else {
            AppLogger.log(TAG, activityWindowCallback.getActivity() + " customStartTime is not null " + hbLayerInfo);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        // Save battery info for the resumed page when enabled
        if (HuskyAPM.getApmConfig() != null && HuskyAPM.getApmConfig().isEnableBattery() && activity != null) {
            BatteryMetricManager.Companion.getInstance(activity).saveBatteryInfo(activity, activity.getClass().getCanonicalName());

        }
        String ubtEventId = "apm_activity";
        String ubtEventGroupName = "platform";
        CustomUbtEvent event = new CustomUbtEvent(ubtEventId, ubtEventGroupName);

        // flag2 and flag4 are evaluated again at event time and may differ from the check above if
        // the config changes in between.
        boolean flag1 = HuskyAPM.getApmConfig() != null;
        boolean flag2 = flag1  && HuskyAPM.getApmConfig().isEnableBattery();
        boolean flag3 = activity != null;
        boolean flag4 = HuskyAPM.getApmConfig() != null && HuskyAPM.getApmConfig().isEnableBattery() && activity != null;
        event.putBusinessInfo("apmConfig", String.valueOf(flag2));
        event.putBusinessInfo("activity", String.valueOf(flag3));
        event.putBusinessInfo("result", String.valueOf(flag4));
        HiUbtManager.getInstance().trackEvent(event);
    }

    private void removeLayerInfo(Object activity) {
        if (activity == null) {
            return;
        }
        HBLayerInfo hbLayerInfo = layerInfoCache.remove(new ActivityKey(activity));
        if (hbLayerInfo != null) {
            AppLogger.log(TAG, activity + " remove " + hbLayerInfo);
        }
    }

    /**
     * The iterator comes from a ConcurrentHashMap, so removing entries during iteration does not
     * throw.
     */
    private void removeTimedOutEntries() {
        Iterator<Map.Entry<ActivityKey, HBLayerInfo>> iterator = layerInfoCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ActivityKey, HBLayerInfo> entry = iterator.next();
            if (entry.getValue().timeout()) {
                iterator.remove();
                AppLogger.log(TAG, entry.getKey().activity + " not call end, remove " + entry.getValue());
            }
        }
    }

    // Launch and activity creation records, each as "name,timestamp"
    private List<String> pageRecords = new ArrayList<>();

    /**
     * Throws NullPointerException if install has not run. The list itself is returned, not a copy.
     */
    public static List<String> getPageRecords() {
        return INSTANCE.pageRecords;
    }

}
