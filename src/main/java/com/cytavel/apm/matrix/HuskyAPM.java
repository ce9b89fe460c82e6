/*
 * Static entry point that starts APM monitoring and lets app code record pages, custom logs,
 * caught exceptions and network diagnoses. initialize validates and stores the config, then runs
 * initInner at once or defers to AppSessions when privacy consent is missing. initInner works out
 * whether data is sent as release, sets up posting, HLog and the global recorder, then starts each
 * module its config enables. It sets isReady only as its last step. The recording methods drop
 * their input while isReady is false, and all state lives in static fields shared by every caller.
 */
package com.cytavel.apm.matrix;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.talnelio.ActivityAnalyzer;
import com.cytavel.apm.matrix.battery.BatteryMetricManager;
import com.cytavel.apm.matrix.bean.APMGlobalInfoConfig;
import com.cytavel.apm.matrix.bean.LaunchInfo;
import com.cytavel.apm.matrix.config.APMConfig;
import com.cytavel.apm.matrix.crash.APMCrashHandler;
import com.cytavel.apm.matrix.crash.CatchException;
import com.cytavel.apm.matrix.crash.CrashCollector;
import com.cytavel.apm.matrix.hook.WindowSessionHooker;
import com.cytavel.apm.matrix.listener.ApmHttpCallListener;
import com.cytavel.apm.matrix.listener.ProbeEventListener;
import com.cytavel.apm.matrix.record.APMEventRecorder;
import com.cytavel.apm.matrix.session.AppSessions;
import com.cytavel.apm.matrix.upload.APMPostManager;
import com.cytavel.apm.matrix.upload.HLogUploader;
import com.cytavel.apm.matrix.util.APMFunction;
import com.cytavel.apm.nativemonitor.NativeCrashInfo;
import com.cytavel.apm.nativemonitor.NativeCrashMonitor;
import com.cytavel.apm.nativemonitor.NativeCrashMonitorCallback;
import com.cytavel.apm.nativemonitor.NativeCrashMonitorConfig;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.hlog.HLog;
import com.cytavel.hotfix.HotfixLogger;
import com.cytavel.logger.fetcher.HelloLogFetcher;
import com.cytavel.networking.http.core.HttpClientManager;
import com.cytavel.publicbundle.util.DeviceUtils;
import com.tencent.tinker.lib.tinker.Tinker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HuskyAPM {

    /**
     * 5 * 1000 = 5000; passed to uploadDelayed when the process reaches ON_CREATE.
     */
    private static final int DURATION_UPLOAD_LOG_AFTER_APP_CREATE = 5 * 1000;
    static final String TAG = "HuskyAPM";
    /**
     * Assigned only in initLogUploaderInner on the main thread; the lifecycle observer reads it,
     * so it is null until that runs.
     */
    private static HLogUploader logUploader;

    private static APMConfig apmConfig;
    /**
     * Computed in initInner before APMPostManager.init and initAPMGlobal, both of which copy it,
     * so it must be set first.
     */
    private static boolean allSendRelease;
    /**
     * Consumed by the first ON_START after the observer is added, so that start does not trigger
     * an immediate upload on top of the delayed one.
     */
    private static boolean isAppFirstInto = true;
    /**
     * volatile because initialization and the recording callers can run on different threads; it
     * turns true only when initInner reaches its end.
     */
    private static volatile boolean isReady = false;

    /**
     * 初始化HUskyAPM功能
     *
     * @param application Application
     * @param config      配置文件
     */
    public static void initialize(Application application, APMConfig config) {
        boolean isAgreePrivacy = DeviceUtils.isPrivacyAgreed(application);
        Log.i(TAG, "initialize()被调用了, isAgreePrivacy = " + isAgreePrivacy);
        // TextUtils.isEmpty treats null as empty, so a null or "" env tag throws before any static
        // state changes; a null config fails here with NullPointerException.
        if (TextUtils.isEmpty(config.getEnvTag())) {
            throw new IllegalArgumentException("APMConfig evnTag cannot been null");
        }
        // Cleared before the config is replaced, so a repeated initialize makes recording calls
        // no-ops until initInner finishes again.
        isReady = false;
        apmConfig = config;
        // Registration happens whether or not privacy was agreed, unlike the modules below.
        AppSessions.INSTANCE.register(application, apmConfig);
        // 协议没有同意前，HuskyAPM的模块不启动
        if (isAgreePrivacy) {
            initInner(application);
        } else {
            // Deferred path: isReady stays false and every recording method drops its input until
            // initInner runs.
            AppSessions.INSTANCE.doDelayInit();
        }
    }

    public static void initInner(Application application) {
        Log.i(TAG, "initInner");
        // Reads the static field, so initialize must have stored a config first; a null config
        // fails with NullPointerException on isAllDisable.
        APMConfig config = apmConfig;
        HotfixLogger.logHotfixMessage();
        // Returning here skips setting isReady, so with everything disabled the recording methods
        // stay no-ops permanently.
        if (config.isAllDisable()) return;
        if (!TextUtils.isEmpty(config.getEnvTag()) && Constants.IEnvironment.PRO.equalsIgnoreCase(config.getEnvTag())) {
            allSendRelease = true;
        } else {
            // The config center may return null; null maps to false, so only an explicit true
            // enables release sending outside production.
            Boolean allSendReleaseConfig = ConfigCenterManager.requireInstance().getModuleConfig("Platform").getBoolean("apm_all_data_send_release", false);
            allSendRelease = allSendReleaseConfig == null ? false : allSendReleaseConfig;
        }
        APMPostManager.init(config.getOkHttpClient(), config.getEnvTag(), allSendRelease);
        initHLog(application);
        // Must follow the allSendRelease decision, since the global info copies that flag into the
        // recorder.
        initAPMGlobal(application, config);
        //只有允许监控网络的时候才进行初始化
        if (config.isEnableNetwork()) {
            initNetMonitor();
        }

        if (config.isEnableCrash()) {
            initCrashHandler();
        }

        // The native monitor is switched on by the presence of a config object rather than by a
        // boolean flag.
        if (config.nativeCrashConfig() != null) {
            initNativeCrashMonitor(application, config.nativeCrashConfig());
        }

        if (config.isEnableBattery()) {
            BatteryMetricManager.Companion.getInstance(application).startMatrix();
        }
        // Sent whether or not battery monitoring is on; the flag is recorded as the string "true"
        // or "false".
        CustomUbtEvent ubtEvent = new CustomUbtEvent("battery_enable", "platform");
        ubtEvent.putBusinessInfo("enable", String.valueOf(config.isEnableBattery()));
        HiUbtManager.getInstance().trackEvent(ubtEvent);

        // Only failures from the page-load install or the uploader setup are caught, so init still
        // reaches window collection and isReady; an exception from any earlier step propagates and
        // leaves isReady false.
        try {
            if (config.isEnablePageLoad()) {
                ActivityAnalyzer.install(application);
            }
            initLogUploader(application, config);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        initWindowInfoCollect(application);
        // Set last, so callers only see APM as available once every earlier step has completed.
        isReady = true;
    }

    private static void initWindowInfoCollect(Application application) {
        // The gray-release module's switch; a missing value counts as false.
        boolean enable = Boolean.TRUE.equals(ConfigCenterManager.requireInstance().getModuleConfig("grayRelease").getBoolean("apm_collect_windowinfo", false));
        Log.d("ApmHook", "window info collect config : " + enable);
        // The crash collector flag follows the config even on systems where the hooker is
        // unavailable; the hooker itself starts only when both conditions hold.
        CrashCollector.ENABLE_COLLECT = enable;

        if (WindowSessionHooker.isAvailableSystem()) {
            if (enable) {
                WindowSessionHooker.instance.init(application);
            }
        }
    }

    public static void onUmengApmReady() {
        if (WindowSessionHooker.isAvailableSystem()) {
            WindowSessionHooker.instance.try2ReportWMStack2UMeng();
        }
    }

    /**
     * 页面埋点
     */
    public static void pageLoadStartTime(Activity activity) {
        // Neither the page methods nor their Fragment overloads check isReady; the page name given
        // to MobclickAgent is the simple class name, so same-named classes in different packages
        // share one name.
        ActivityAnalyzer.notePageStart(activity);
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
    }

    public static void pageLoadFinishTime(Activity activity) {
        ActivityAnalyzer.notePageEnd(activity);
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
    }

    /**
     * 页面埋点
     */
    public static void pageLoadStartTime(Fragment fragment) {
        ActivityAnalyzer.notePageStart(fragment);
        MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
    }

    public static void pageLoadFinishTime(Fragment fragment) {
        ActivityAnalyzer.notePageEnd(fragment);
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
    }


    /**
     * 记录网络诊断信息
     *
     * @param host      域名
     * @param ruleId    诊断规则Id
     * @param diagnose  诊断结果
     */
    public static void recordNetDiagnose(String host,String ruleId,String diagnose){
        // Before init completes, or when everything is disabled, the diagnosis is silently
        // dropped.
        if (!isApmAvailable()) {
            return;
        }
        APMEventRecorder.getInstance().saveNetDiagnose(host,ruleId,diagnose);
    }

    public static void saveLaunchInfo(LaunchInfo launchInfo) {

    }

    /**
     * 保存手动捕获的异常到APM中，用于分析问题
     *
     * @param catchException 用户主动catch的异常
     */
    public static void saveCatchException(CatchException catchException) {
        if (!isApmAvailable()) {
            return;
        }
        APMEventRecorder.getInstance().saveCatchException(catchException);
    }


    /**
     * APM是否可用
     *
     * @return true:可用 false：不可用
     */
    public static boolean isApmAvailable() {
        return isReady;
    }

    /**
     * 应用手动保存log日志
     *
     * @param eventName 日志名
     */
    public static void saveCustomLog(String eventName) {
        saveCustomLog(eventName, null);
    }

    /**
     * 应用手动保存log日志
     *
     * @param infoMap 携带需要保存的信息map,注意，这个map的全部信息均会保存进log中
     */
    public static void saveCustomLog(Map<String, String> infoMap) {
        saveCustomLog(null, infoMap);
    }

    /**
     * 应用手动保存log日志
     *
     * @param eventName 日志名
     * @param infoMap   日志携带的数据
     */
    public static void saveCustomLog(final String eventName, final Map<String, String> infoMap) {
        if (!isApmAvailable()) {
            Log.d("apm", "apmConfig is not ready");
            return;
        }
        // Nothing is saved when both the name is empty and the map is null; an empty name with a
        // map still saves the map.
        if (TextUtils.isEmpty(eventName) && infoMap == null) return;
        // On the main thread the save is handed to AsyncTask.execute so recorder work does not
        // block the UI; on any other thread it runs inline and blocks the caller.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveCustomLogSync(eventName, infoMap);
                }
            });
        } else {
            saveCustomLogSync(eventName, infoMap);
        }
    }

    /**
     * Synchronized on the class, so saves from all threads run one at a time. The caller's map is
     * modified in place, so it must be mutable. For example, ("login", {uid=7}) becomes {uid=7,
     * eventName=login}, and ("login", null) becomes {eventName=login}; an existing eventName key
     * is overwritten.
     */
    synchronized static void saveCustomLogSync(String eventName, Map<String, String> infoMap) {
        if (infoMap == null) {
            infoMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(eventName)) {
            infoMap.put("eventName", eventName);
        }
        APMEventRecorder.getInstance().saveCustomLog(infoMap);
    }

    /**
     * 获取配置信息，注意，请勿修改配置
     *
     * @return APM全局配置
     */
    public static APMConfig getApmConfig() {
        // Returns the shared instance itself, and null before initialize has run.
        return apmConfig;
    }

    /**
     * 获取ABI信息
     *
     * @return ABI信息,可用于解符号化
     */
    public static String getAbiInfo() {
        return NativeCrashMonitor.getAbiInfo();
    }

    /**
     * 安全的init Uploader
     */
    private static void initLogUploader(final Application app, final APMConfig config) {
        // Lifecycle observers must be added on the main thread. Off the main thread the setup is
        // posted, so it completes later, and an exception thrown inside it escapes the try block
        // in initInner.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            initLogUploaderInner(app, config);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initLogUploaderInner(app, config);
                }
            });
        }
    }

    /**
     * 初始化Apm日志上传到监控平台
     */
    private static void initLogUploaderInner(final Application app, final APMConfig config) {
        // The user id and channel id are read once here, so later changes in the info provider do
        // not reach this uploader.
        logUploader = new HLogUploader(app, config.getInfoProvider().userId(), config.getEnvTag(), config.getInfoProvider().channelId());
        //冷启动后5s上传一次日志
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            void onAppCreate() {
                logUploader.uploadDelayed(DURATION_UPLOAD_LOG_AFTER_APP_CREATE, null);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onAppStart() {
                // The first ON_START only clears the flag; every later ON_START, such as a return
                // from background, uploads immediately.
                if (isAppFirstInto) {
                    isAppFirstInto = false;
                } else {
                    //热启动后获取历史日志
                    logUploader.upload(null);
                }
            }
        });
    }

    private static void initHLog(Application application) {
        HLog.init(application);
    }

    private static void initCrashHandler() {
        // Replaces whatever default uncaught-exception handler was installed before this call.
        Thread.setDefaultUncaughtExceptionHandler(new APMCrashHandler());
    }

    private static void initNativeCrashMonitor(final Application application, NativeCrashMonitorConfig config) {
        NativeCrashMonitor.init(application, config);
        // On each native crash the callback records the crash, syncs logs, dumps window info when
        // the hooker is ready, and clears a loaded hotfix patch if the stack matches, in that
        // order.
        NativeCrashMonitor.getInstance().addNativeCrashMonitorCallback(new NativeCrashMonitorCallback() {
            @Override
            public boolean onCrashCatch(NativeCrashInfo crashInfo) {
                APMEventRecorder.getInstance().saveNativeException(crashInfo);
                HelloLogFetcher.sync();
                if (WindowSessionHooker.isAvailableSystem()) {
                    WindowSessionHooker instance = WindowSessionHooker.instance;
                    if (instance.isReady()) {
                        String title = "Native Crash";
                        // ".*" stops at a line break, so the title becomes the whole first line
                        // from "#00" onward, e.g. "#00 pc 0001 libx.so"; without a match it stays
                        // "Native Crash".
                        Pattern pattern = Pattern.compile("#00.*");
                        Matcher matcher = pattern.matcher(crashInfo.getNativeStackTrace());
                        if (matcher.find()) {
                            title = matcher.group();
                            Log.d("ApmHook", "native crash = " + title);
                        }
                        instance.try2DumpWindowSessionInfo(title);
                    }
                }
                if (isHotfixProtectedException(crashInfo.getNativeStackTrace())) {
                    Tinker tinker = Tinker.with(application);
                    if (tinker.isTinkerLoaded()) {
                        tinker.cleanPatch();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Each pattern must match within a single line and is case-sensitive; for example, a line such
     * as "libart.so (art::verifier::Foo)" matches the second pattern.
     */
    private static boolean isHotfixProtectedException(String stackTraceString) {
        Pattern codeGeneratorPattern = Pattern.compile("art.*CodeGenerator");
        Matcher codeGeneratorMatcher= codeGeneratorPattern.matcher(stackTraceString);
        if (codeGeneratorMatcher.find()) {
            return true;
        }

        Pattern verifierPattern = Pattern.compile("art.*verifier");
        Matcher verifierMatcher= verifierPattern.matcher(stackTraceString);
        if (verifierMatcher.find()) {
            return true;
        }

        return false;
    }

    private static void initNetMonitor() {
        HttpClientManager.INSTANCE.addEventListener(ProbeEventListener.create());
        HttpClientManager.INSTANCE.addCallListener(ApmHttpCallListener.create());
    }

    //设置APM的全局配置，保证apm中有基础信息
    private static void initAPMGlobal(Application context, APMConfig config) {
        APMGlobalInfoConfig globalConfig = new APMGlobalInfoConfig();
        // Shared preferences are tried first; only when that value is empty does it fall back to
        // getAPMSsidString with the same key.
        String spSsid = APMFunction.getSPString(context, "sp_app_ssid");
        String ssid = TextUtils.isEmpty(spSsid) ? APMFunction.getAPMSsidString(context, "sp_app_ssid") : spSsid;
        String fingerprint = config.getInfoProvider().fingerprint();
        // String concatenation puts the millisecond clock digits after the fingerprint, e.g. "f1"
        // and 1234 give "f11234"; a null fingerprint yields the prefix "null".
        String sessionId = fingerprint + System.currentTimeMillis();
        globalConfig
                .setSsid(ssid)
                .setEnvTag(config.getEnvTag())
                .setInfoProvider(config.getInfoProvider())
                .setSessionId(sessionId)
                .setNeedAgreePolicy(config.needAgreePolicy())
                .setAllDataSendRelease(allSendRelease);
        // Every save call routed through APMEventRecorder depends on this init having run with the
        // global info built above.
        APMEventRecorder.getInstance().init(context, globalConfig);
    }
}
