/*
 * Turns APM events into protobuf messages and wraps each one in a LoggerModel envelope that
 * carries a timestamp, a random log id and device, app and user base parameters, then passes the
 * bytes to HLog. Crash, native crash and OOM records use writeImmediately, and the other kinds use
 * write. Network diagnoses are uploaded first and written locally only when the upload does not
 * succeed. Most save methods first consult notSaveRecorder, and the network, page-load, diagnose
 * and custom-log paths also sample through shouldLimitFlow. Its rules are loaded by a background
 * thread that the constructor starts, so no sampling applies until that thread finishes.
 */
package com.cytavel.apm.matrix.record;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.talnelio.ActivityAnalyzer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.Any;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Timestamp;
import com.cytavel.apm.matrix.bean.APMGlobalInfoConfig;
import com.cytavel.apm.matrix.bean.FlowBean;
import com.cytavel.apm.matrix.bean.HBLayerInfo;
import com.cytavel.apm.matrix.bean.NetMonitorBean;
import com.cytavel.apm.matrix.crash.APMException;
import com.cytavel.apm.matrix.crash.APMFakeUtils;
import com.cytavel.apm.matrix.crash.CatchException;
import com.cytavel.apm.matrix.provide.InfoProvider;
import com.cytavel.apm.matrix.upload.APMPostManager;
import com.cytavel.apm.matrix.util.APMFunction;
import com.cytavel.apm.matrix.util.IDGenerator;
import com.cytavel.apm.matrix.util.NetworkUtil;
import com.cytavel.apm.nativemonitor.NativeCrashInfo;
import com.cytavel.apm.proto.Model;
import com.cytavel.apm.proto.RootModel;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.FileUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HLogRecorder implements Recorder {

    private static final String TAG = "HLogRecorder";
    /**
     * Screen size is read once in the constructor and copied into every envelope's base params.
     */
    private int screenHeight;
    private int screenWidth;
    private Application app;
    private APMGlobalInfoConfig config;
    /**
     * Used only to read the privacy-consent flag in buildLoggerModel.
     */
    private SharedPreferences sharedPreferences;
    private static final String CRASH_SCENE = "crashScene";
    private static final String PAGE_NAME = "pageName";
    private static final String PAGE_RECORD = "pageRecord";
    /**
     * Flow-limit rules parsed from the config center. The background loader thread writes this
     * field and the save methods read it. It stays null until the fetch succeeds, and it stays
     * null if the fetch fails.
     */
    ArrayList<FlowBean> mFlowConfigs;
    /**
     * Computed once at construction by getPackageEnv; it is empty for empty, pro or release env
     * tags.
     */
    private String packageEnv;
    /**
     * Prefix for the Any type URL; getTypeUrl appends the message's full proto name to it.
     */
    private static final String PREFIX_TYPE_URL = "type.googleapis.com/JY";

    private static final long DURATION_INVALID_STARTUP_THRESHOLD = 10 * 1000L;

    /**
     * Holds the application context rather than the context passed in. The package-env lookup runs
     * here on the calling thread and may create or overwrite a file, while the flow rules load
     * asynchronously.
     */
    public HLogRecorder(Context context, APMGlobalInfoConfig config, boolean isMainProcess) {
        this.app = (Application) context.getApplicationContext();
        this.config = config;
        screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        sharedPreferences = app.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE);
        packageEnv = getPackageEnv(config);
        initPlatFromConfig();
    }

    private void initPlatFromConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the Platform module's ClientAPMLimitFlow1 entry as a JSON list of
                    // FlowBean. The empty default makes Gson yield null, and any exception is
                    // swallowed; in both cases sampling stays off.
                    String flowConfigJson = ConfigCenterManager.requireInstance().getModuleConfig("Platform").getString("ClientAPMLimitFlow1", "");
                    Type type = new TypeToken<List<FlowBean>>() {
                    }.getType();
                    mFlowConfigs = new Gson().fromJson(flowConfigJson, type);
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * A rule whose metricType is this value applies its percent to every event kind.
     */
    public static final String EVENT_TYPE_ALL = "ALL";

    @Override
    public void saveFPS(String fps, Double highestLevelCount, String fpsData) {
    }

    @Override
    public void saveStartup(JSONObject startupModel, boolean isEnd) {
        if (startupModel == null) {
            return;
        }
        if (notSaveRecorder()) {
            return;
        }
    }

    /**
     * Wraps the caller's builder as a startup record and logs its text form before passing it to
     * HLog.write; a null builder writes nothing.
     */
    @Override
    public void saveManualLaunchInfo(Model.StartupModel.Builder builder) {
        if (notSaveRecorder()) {
            return;
        }
        if (builder != null) {
            RootModel.LoggerModel loggerModel = buildLoggerModel("startup", builder.build());
            AppLogger.info("APM-HLogRecorder", "manualLaunchInfo:" + loggerModel.toString());
            com.cytavel.hlog.HLog.write(loggerModel.toByteArray());
        }
    }

    @Override
    public void saveEvilMethod(JSONObject evilMethodModel) {

    }

    @Override
    public void saveANR(JSONObject anrModel) {

    }

    @Override
    public void saveException(APMException apmException) {
        if (notSaveRecorder()) {
            return;
        }
        // Crash records use category "crash" and carry the exception's own id and type. A null
        // device info is replaced by an empty string, because protobuf string setters reject null.
        String stackTrace = apmException.getStackTrace();
        String crashType = apmException.getCrashType();
        String crashId = apmException.getIdentification();
        String deviceInfo = apmException.getDeviceInfo();
        if (deviceInfo == null) {
            deviceInfo = "";
        }
        Model.CrashModel.Builder builderCrash = Model.CrashModel.newBuilder();
        builderCrash.setCrashId(crashId).setStackTrace(stackTrace)
                .setCrashType(crashType)
                .setCrashCategory("crash")
                .putCrashMetric("deviceInfo", deviceInfo);
        // Scene, current page and recent page history go into extraParams, each one only when it
        // is available.
        putCrashScene(builderCrash);
        putPageName(builderCrash);
        putPageRecords(builderCrash);
        byte[] bytes = buildLoggerModel("crash", builderCrash.build()).toByteArray();
        com.cytavel.hlog.HLog.writeImmediately(bytes);
    }

    private void putCrashScene(Model.CrashModel.Builder builderCrash) {
        String scene = APMFunction.getCrashScene();
        if (scene != null) {
            builderCrash.putExtraParams(CRASH_SCENE, scene);
        }
    }

    private void putPageName(Model.CrashModel.Builder builderCrash) {
        String pageName = ActivityAnalyzer.getCurrentScene();
        if (pageName != null) {
            builderCrash.putExtraParams(PAGE_NAME, pageName);
        }
    }

    private void putPageRecords(Model.CrashModel.Builder builderCrash) {
        List<String> mPageRecords = ActivityAnalyzer.getPageRecords();
        // An empty history adds no pageRecord at all, not even the crash marker.
        if (mPageRecords.isEmpty()) {
            return;
        }
        // keep the first record plus the latest 19 when the history is long
        List<String> mPageRecordsTemp = new ArrayList<>();
        // Example: with 25 records, record 0 plus records 6 to 24 are kept, which is 20 entries;
        // 20 or fewer records are kept whole.
        if (mPageRecords.size() > 20) {
            mPageRecordsTemp.addAll(mPageRecords.subList(mPageRecords.size() - 19, mPageRecords.size()));
            mPageRecordsTemp.add(0, mPageRecords.get(0));
        } else {
            mPageRecordsTemp.addAll(mPageRecords);
        }

        // A final "crash,<millis>" entry marks the crash time, and entries are joined with ';', so
        // at most 21 entries are sent.
        mPageRecordsTemp.add("crash," + System.currentTimeMillis());
        builderCrash.putExtraParams(PAGE_RECORD, TextUtils.join(";", mPageRecordsTemp));
    }

    @Override
    public void saveNativeCrash(NativeCrashInfo info) {
        if (notSaveRecorder()) {
            return;
        }
        String stack = info.getNativeStackTrace();
        String javaStack = info.getJavaStackTrace();
        String logcat = info.getLog();
        Model.CrashModel.Builder builderCrash = Model.CrashModel.newBuilder();
        // Native crashes get a generated id from IDGenerator and the fixed type nativeCrash. info
        // and its native stack must be non-null, since they are dereferenced and passed to a
        // protobuf setter.
        builderCrash.setCrashId(IDGenerator.getNextId()).setStackTrace(stack).setCrashCategory("crash");
        builderCrash.setCrashType("nativeCrash");
        putPageName(builderCrash);
        // Signal values are added only when positive, and the logcat and Java stack texts only
        // when non-empty, so absent data leaves no key.
        if (info.getSigCode() > 0) {
            builderCrash.putExtraParams("sigCode", String.valueOf(info.getSigCode()));
        }
        if (info.getSigno() > 0) {
            builderCrash.putExtraParams("signo", String.valueOf(info.getSigno()));
        }
        if (logcat != null && logcat.length() > 0) {
            builderCrash.putExtraParams("log", logcat);
        }
        if (javaStack != null && javaStack.length() > 0) {
            builderCrash.putExtraParams("javaStackTrace", javaStack);
        }
        byte[] bytes = buildLoggerModel("crash", builderCrash.build()).toByteArray();
        com.cytavel.hlog.HLog.writeImmediately(bytes);
    }

    @Override
    public void saveCatchException(CatchException catchException) {
        if (notSaveRecorder()) {
            return;
        }
        if (catchException == null) {
            return;
        }
        Model.ExceptionModel.Builder builder = Model.ExceptionModel.newBuilder();
        // ekey and emodule must be non-null for the protobuf setters; the exception type is fixed
        // to "exception".
        builder.setEkey(catchException.getEkey())
                .setEmodule(catchException.getEmodule()).setExceptioType("exception");
        String scene = ActivityAnalyzer.getCurrentScene();
        if (scene != null) {
            builder.putExtraParams(PAGE_NAME, scene);
        }
        try {
            // Content is set only when non-empty; otherwise the protobuf default is left in place.
            if (!TextUtils.isEmpty(catchException.getExceptionContent())) {
                JSONObject exception = new JSONObject();
                exception.put("message", catchException.getExceptionContent());
                builder.setExceptionContent(catchException.getExceptionContent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = buildLoggerModel("customException", builder.build()).toByteArray();
        com.cytavel.hlog.HLog.write(bytes);
    }

    @Override
    public void saveHBNet(NetMonitorBean hbNetInfo) {
        // Flow limiting is checked before notSaveRecorder, and either one drops the event.
        if (shouldLimitFlow("network")) {
            return;
        }
        if (notSaveRecorder()) {
            return;
        }
        Model.NetworkModel.Builder builder = Model.NetworkModel.newBuilder();
        // Numeric codes become strings, and a null error message or error code becomes an empty
        // string. url, action, signature and state must be non-null.
        builder.setNetworkAction(hbNetInfo.action).setHttpResponseCode(String.valueOf(hbNetInfo.httpResponseCode))
                .setNetworkUrl(hbNetInfo.url).setBusinessCode(String.valueOf(hbNetInfo.responseCode))
                .setRequestId(hbNetInfo.signature)
                .setNetworkState(hbNetInfo.state)
                .setErrorMessage(hbNetInfo.errorMessage == null ? "" : hbNetInfo.errorMessage)
                .setErrorCode(hbNetInfo.errorCode == null ? "" : hbNetInfo.errorCode);
        // Six phase timings are copied as given into timeMetric under fixed keys.
        builder.putTimeMetric("networkTotalTime", hbNetInfo.responseTime);
        builder.putTimeMetric("networkDNSTime", hbNetInfo.networkDNSTime);
        builder.putTimeMetric("networkCNNTime", hbNetInfo.networkCNNTime);
        builder.putTimeMetric("networkSSLTime", hbNetInfo.networkSSLTime);
        builder.putTimeMetric("networkWRRTime", hbNetInfo.networkWRRTime);
        builder.putTimeMetric("networkResponseTime", hbNetInfo.networkResponseTime);
        if (!TextUtils.isEmpty(hbNetInfo.tlsVersion)) {
            builder.putExtraParams("tlsVersion", hbNetInfo.tlsVersion);
        }
        // launchStage is added only for the exact value "1"; any other value leaves the key out.
        if (!TextUtils.isEmpty(hbNetInfo.isLaunchStage) && hbNetInfo.isLaunchStage.equals("1")) {
            builder.putExtraParams("launchStage", "1");
        }
        String scene = ActivityAnalyzer.getCurrentScene();
        if (scene != null) {
            builder.putExtraParams(PAGE_NAME, scene);
        }
        byte[] bytes = buildLoggerModel("network", builder.build()).toByteArray();
        com.cytavel.hlog.HLog.write(bytes);
    }

    @Override
    public void saveLayerInfo(HBLayerInfo hbLayerInfo) {
        if (shouldLimitFlow("pageload")) {
            return;
        }
        if (notSaveRecorder()) {
            return;
        }
        // The flag lives on the caller's object, so the same HBLayerInfo is written at most once.
        // Because the flag is set only after the sampling and release checks pass, an object
        // dropped by those checks can still be recorded on a later call.
        if (hbLayerInfo.alreadyUploadRecord) {
            return;
        } else {
            hbLayerInfo.alreadyUploadRecord = true;
        }
        Model.PageModel.Builder builder = Model.PageModel.newBuilder();
        // layerTime must be non-null; its long value becomes pageLoadTime.
        builder.setPageName(hbLayerInfo.scene).putTimeMetric("pageLoadTime", hbLayerInfo.layerTime.longValue());
        byte[] bytes = buildLoggerModel("pageload", builder.build()).toByteArray();
        com.cytavel.hlog.HLog.write(bytes);
    }

    @Override
    public void saveNetDiagnose(String operationId, String action, String result) {
        if (shouldLimitFlow("networkdiagnose")) {
            return;
        }
        if (notSaveRecorder()) {
            return;
        }
        Model.NetworkDiagnoseModel.Builder builder = Model.NetworkDiagnoseModel.newBuilder();
        builder.setDiagOperationId(operationId).setDiagAction(action).setDiagResult(result);
        String scene = ActivityAnalyzer.getCurrentScene();
        if (scene != null) {
            builder.putExtraParams("pageName", scene);
        }
        byte[] logBytes = buildLoggerModel("networkdiagnose", builder.build()).toByteArray();

        // upload directly; fall back to the local log when the upload fails
        APMPostManager.uploadHlog(logBytes, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                com.cytavel.hlog.HLog.write(logBytes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing response, a non-2xx response or a response without a body is kept
                // locally.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    com.cytavel.hlog.HLog.write(logBytes);
                    return;
                }
                // status starts at 500, so an unparsable body or a missing code counts as failure.
                // Example: {"code":200} writes nothing, while {"code":401} or a plain-text body
                // writes the record locally.
                int status = 500;
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    status = jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status != 200) {
                    com.cytavel.hlog.HLog.write(logBytes);
                }
            }
        });
    }

    @Override
    public void saveCustomLog(Map<String, String> map) {
        // Sampling is keyed on the map's eventName.
        if (shouldLimitFlow("customLog", map)) {
            return;
        }
        if (notSaveRecorder()) {
            return;
        }
        if (map == null) {
            return;
        }
        Model.CommonModel.Builder builder = Model.CommonModel.newBuilder();
        // All entries are copied into commonStringInfo; protobuf maps reject null keys and null
        // values.
        builder.putAllCommonStringInfo(map);
        byte[] bytes = buildLoggerModel("customLog", builder.build()).toByteArray();
        com.cytavel.hlog.HLog.write(bytes);
    }


    @Override
    public void saveOOM(String oomStackTrace) {
        if (notSaveRecorder()) {
            return;
        }
        Model.CrashModel.Builder builderCrash = Model.CrashModel.newBuilder();
        // OOM records get a fresh random UUID as id and category "oom", with no crash type or page
        // data. The trace must be non-null.
        builderCrash.setCrashId(UUID.randomUUID().toString())
                .setCrashCategory("oom")
                .setStackTrace(oomStackTrace);
        byte[] bytes = buildLoggerModel("oom", builderCrash.build()).toByteArray();
        com.cytavel.hlog.HLog.writeImmediately(bytes);
    }

    /**
     * Packs message into an Any whose type URL is PREFIX_TYPE_URL plus the full proto name. It
     * then fills the envelope with the logger type, a timestamp, a random log id and 36 base
     * params, all gathered again on every call.
     */
    private RootModel.LoggerModel buildLoggerModel(String type, Message message) {
        RootModel.LoggerModel.Builder builder = RootModel.LoggerModel.newBuilder();
        long time = System.currentTimeMillis();
        // Example: time 12345 ms gives 12 seconds and nanos 345 * 1,000,000 = 345000000.
        Timestamp timestamp = Timestamp.newBuilder()
                .setSeconds(time / 1000)
                .setNanos((int) ((time % 1000) * 1000000)).build();
        Any any = Any.newBuilder().setTypeUrl(getTypeUrl(PREFIX_TYPE_URL, message.getDescriptorForType())).setValue(message.toByteString()).build();
        builder.setLogerType(type).setTimestamp(timestamp).setLogid(UUID.randomUUID().toString()).setInfo(any);
        // Carrier and device id are read when consent is not required. When consent is required,
        // both the phone-state permission and the stored privacy flag must be granted; otherwise
        // the values stay empty and are reported as "unknown".
        boolean permission = AndPermission.hasPermissions(app, Manifest.permission.READ_PHONE_STATE);
        boolean isAgreePrivacy = sharedPreferences.getBoolean("sp_is_user_agree_privacy", false);
        String carriers = "", imei = "";
        if (config.getNeedAgreePolicy()) {
            if (permission && isAgreePrivacy) {
                carriers = NetworkUtil.getProvidersName(app);
                imei = APMFunction.getImei(app);
            }
        } else {
            carriers = NetworkUtil.getProvidersName(app);
            imei = APMFunction.getImei(app);
        }

        // The provider must be non-null. Its string values pass through assertStringNotNull, so
        // null or empty becomes "unknown", while Build.MODEL, Build.BRAND and the network type go
        // in unchecked.
        InfoProvider provider = config.getInfoProvider();
        builder.putBaseparams("appName", APMFunction.getApplicationName(app))
                .putBaseparams("appVersion", APMFunction.getAppVersion(app))
                .putBaseparams("appBuild", assertStringNotNull(provider.buildCode()))
                .putBaseparams("runtimeEnv", assertStringNotNull(getRunTimeEnv(config))).putBaseparams("packageEnv", assertStringNotNull(packageEnv))
                .putBaseparams("carrier", assertStringNotNull(carriers)).putBaseparams("deviceModel", Build.MODEL)
                .putBaseparams("deviceId", assertStringNotNull(imei)).putBaseparams("ip", "unknown")
                .putBaseparams("manufacturer", Build.BRAND).putBaseparams("network", NetworkUtil.getNetWorkTypeString(app))
                .putBaseparams("os", "Android").putBaseparams("osVersion", Build.VERSION.RELEASE)
                .putBaseparams("platform", "Android").putBaseparams("ssid", assertStringNotNull(config.getSsid()))
                .putBaseparams("screenHeight", String.valueOf(screenHeight)).putBaseparams("screenWidth", String.valueOf(screenWidth))
                .putBaseparams("sdkVersion", "1.0").putBaseparams("userGuid", assertStringNotNull(provider.userId()))
                .putBaseparams("userNewId", assertStringNotNull(provider.userNewId()))
                .putBaseparams("fingerPrint", assertStringNotNull(provider.fingerprint())).putBaseparams("adCode", assertStringNotNull(provider.adCode()))
                .putBaseparams("cityCode", assertStringNotNull(provider.cityCode())).putBaseparams("cityName", assertStringNotNull(provider.cityName()))
                .putBaseparams("latitude", String.valueOf(provider.latitude())).putBaseparams("longtitude", String.valueOf(provider.longtitude()))
                .putBaseparams("channelId", assertStringNotNull(provider.channelId())).putBaseparams("alipayVersion", "unknown")
                .putBaseparams("wechatVersion", "unknown").putBaseparams("browser", "unknown").putBaseparams("browserVersion", "unknown")
                .putBaseparams("browserType", "unknown").putBaseparams("userAgent", "unknown")
                .putBaseparams("appKey", assertStringNotNull(provider.appKey()))
                .putBaseparams("sessionId", assertStringNotNull(config.getSessionId()))
                .putBaseparams("apkSign", assertStringNotNull(APMFakeUtils.INSTANCE.getApkSignature(app)));
        return builder.build();
    }

    /**
     * Concatenates with no separator: a descriptor named a.B yields the prefix followed directly
     * by a.B.
     */
    static String getTypeUrl(String urlPrefix, Descriptors.Descriptor descriptor) {
        return urlPrefix + descriptor.getFullName();
    }

    /**
     * Creates missing parent directories first, then returns true if the file exists or was
     * created. An IOException yields false, and a failed mkdirs shows up only through
     * createNewFile.
     */
    private static boolean createFileIfNeeded(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Never throws: null or empty maps to "unknown", and any other value passes through unchanged.
     */
    private static String assertStringNotNull(String s) {
        return TextUtils.isEmpty(s) ? "unknown" : s;
    }

    // non-release builds remember the env tag per build code in a file
    private String getPackageEnv(APMGlobalInfoConfig config) {
        if (config == null || config.getEnvTag() == null) {
            return "";
        }
        String environment = config.getEnvTag();
        // Empty, pro and release tags return an empty package env without touching the file.
        if (TextUtils.isEmpty(environment) || environment.equals("pro") || environment.equals("release")) {
            return "";
        }
        String buildCode = getBuildCode(config);
        if (TextUtils.isEmpty(buildCode)) {
            return "";
        }
        File file = new File(FileUtils.getRootDir(), "apm_package_env.text");
        if (!createFileIfNeeded(file)) {
            return "";
        }
        // Example: env test with build 123 stores "test&123". On a later start with build 123, the
        // stored test tag wins even if the config now says dev. With build 124, "dev&124"
        // overwrites the file and dev is returned.
        String environmentNew = environment + "&" + buildCode;
        String envFromFile = readFromFile(file);
        if (TextUtils.isEmpty(envFromFile) || !envFromFile.contains(buildCode)) {
            writeToFile(environmentNew, file);
        } else {
            String[] envs = envFromFile.split("&");
            if (envs.length > 0) {
                environment = envs[0];
            } else
                environment = "";
        }
        return environment;
    }

    /**
     * Overwrites the whole file with the UTF-8 bytes. Errors are printed and ignored, so
     * getPackageEnv still returns the new tag.
     */
    private void writeToFile(String data, File file) {
        try {
            FileOutputStream fp = new FileOutputStream(file);
            fp.write(data.getBytes(StandardCharsets.UTF_8));
            fp.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads up to file.length() bytes in one read call and decodes them with the platform default
     * charset. Errors are printed, and whatever was read is returned.
     */
    private String readFromFile(File file) {
        byte[] output = new byte[(int) file.length()];
        try {

            FileInputStream fp = new FileInputStream(file);
            fp.read(output);
            fp.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(output);
    }

    /**
     * Maps pro to release and returns other tags unchanged. A null config or tag gives an empty
     * string, which the header then reports as "unknown".
     */
    private String getRunTimeEnv(APMGlobalInfoConfig config) {
        if (config == null || config.getEnvTag() == null) {
            return "";
        }
        if (config.getEnvTag().equals("pro")) {
            return "release";
        }
        return config.getEnvTag();
    }

    /**
     * A null config, provider or build code gives an empty string.
     */
    private String getBuildCode(APMGlobalInfoConfig config) {
        if (config != null && config.getInfoProvider() != null && config.getInfoProvider().buildCode() != null) {
            return config.getInfoProvider().buildCode();
        }
        return "";
    }

    /**
     * Returns true, which drops the event, only when allDataSendRelease is on and no build code is
     * available; in every other case events are recorded.
     */
    private boolean notSaveRecorder() {
        if (config != null && config.getAllDataSendRelease()) {
            if (TextUtils.isEmpty(getBuildCode(config))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Walks the rules in order. The first ALL rule decides outright by its percent and ignores
     * later rules. A rule for this metric type returns true only when its draw limits; a missed
     * draw moves on to the next rule. A null metricType is set to empty in the shared list, and
     * any exception means no limiting.
     */
    public boolean shouldLimitFlow(String matricType) {
        try {
            if (mFlowConfigs != null && mFlowConfigs.size() > 0) {
                for (FlowBean item : mFlowConfigs) {
                    if (item.metricType == null) {
                        item.metricType = "";
                    }
                    if (HLogRecorder.EVENT_TYPE_ALL.equals(item.metricType)) {
                        return shouldLimitRandomNum(item.limitPercent);
                    } else if (item.metricType.equals(matricType)) {
                        if (shouldLimitRandomNum(item.limitPercent)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Same walk as the single-argument form, but a customLog rule applies only when its event
     * equals the map's eventName. For any other metric type, a matching rule never limits, so only
     * ALL rules can apply.
     */
    public boolean shouldLimitFlow(String matricType, Map<String, String> map) {
        try {
            if (mFlowConfigs != null && mFlowConfigs.size() > 0) {
                for (FlowBean item : mFlowConfigs) {
                    if (item.metricType == null) {
                        item.metricType = "";
                    }
                    if (HLogRecorder.EVENT_TYPE_ALL.equals(item.metricType)) {
                        return shouldLimitRandomNum(item.limitPercent);
                    } else if (item.metricType.equals(matricType)) {
                        if ("customLog".equals(matricType) && item.event != null) {
                            String eventName = map.get("eventName");
                            if (!TextUtils.isEmpty(eventName) && item.event.equals(eventName)) {
                                if (shouldLimitRandomNum(item.limitPercent)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Draws i uniformly from 1 to 100 and limits when i <= limitPercent. So limitPercent 30 drops
     * about 30% of events, 100 or more drops all of them, and 0 or a negative value drops none.
     */
    private boolean shouldLimitRandomNum(int limitPercent) {
        Random random = new Random();
        int i = random.nextInt(100) + 1;
        if (limitPercent == 0) {
            return false;
        } else if (i <= limitPercent) {
            return true;
        } else {
            return false;
        }
    }

}
