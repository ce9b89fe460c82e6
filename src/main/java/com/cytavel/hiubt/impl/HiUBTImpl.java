/*
 * Records analytics events as protobuf LoggerModel messages and sends them through the upload
 * manager, with a local log store behind it. Each track call goes through dispatch. The three-map
 * overload builds and uploads on the caller's thread and stores the bytes only if that upload
 * fails. The overload with properties and an extra type queues a RecordTask on one shared worker
 * thread, which appends to the store and uploads the stored batch every tenth record. Both paths
 * build with buildLoggerModel, and flow rules pulled from the config center feed shouldSample.
 */
package com.cytavel.hiubt.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.Any;
import com.google.protobuf.Timestamp;
import com.cytavel.android.component.logger.core.LoggerManager;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.configcenterclient.UpdateListener;
import com.cytavel.hiubt.BasicInfoProvider;
import com.cytavel.hiubt.ExtraPropertiesProvider;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.LoggerListener;
import com.cytavel.hiubt.UBTExtraGlobalProperties;
import com.cytavel.hiubt.UbtConfigBase;
import com.cytavel.hiubt.UbtSetup;
import com.cytavel.hiubt.device.DeviceIdProvider;
import com.cytavel.hiubt.event.EventCallback;
import com.cytavel.hiubt.model.FlowRule;
import com.cytavel.hiubt.proto.JYUbtPb;
import com.cytavel.hiubt.storage.LogChunk;
import com.cytavel.hiubt.storage.LogStore;
import com.cytavel.hiubt.upload.UbtPostManager;
import com.cytavel.hiubt.upload.UploadDataEncoder;
import com.cytavel.hiubt.utils.MapUtils;
import com.cytavel.hiubt.utils.NamedThreadFactory;
import com.cytavel.hiubt.utils.UbtLogUtils;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HiUBTImpl {

    public static final int TYPE_OTHERS = 0;
    public static final int TYPE_PAGE_OUT = 1;
    public static final int TYPE_PAGE = 2;

    //全事件种类的类型
    public static final String ALL_SCOPE = "ALL";
    //其他类型的事件类型
    public static final String OTHERS_EVENT = "others";
    //页面退出时间
    public static final String PAGE_VIEW_OUT_EVENT = "pageviewOut";
    //页面页面浏览事件类型
    public static final String PAGE_VIEW_EVENT = "pageview";
    //点击按钮事件类型
    public static final String CLICK_BUTTON_EVENT = "clickButton";
    //模块曝光事件类型
    public static final String MODULE_EXPOSE_EVENT = "moduleExpose";

    private static final String EMPTY = "";

    /**
     * Source retention means this annotation is read only by readers and tools and is absent at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EVENT_LEVEL {}
    private Context context;
    private LogStore logStorage;
    private UbtPostManager uploader;

    /**
     * Checked first in dispatch; when false, every track call returns without building, storing or
     * uploading anything.
     */
    private boolean enabled = true;
    private boolean debug;
    private boolean performanceLog;
    private boolean wifiOnly;
    /**
     * Counts records appended by RecordTask since the last batch attempt. It is reset to 0 when it
     * reaches flushThreshold or when the server answers 429.
     */
    private int pendingCount = 0;
    private int flushThreshold = 10;

    /**
     * One core and one maximum thread with an unbounded queue, so RecordTasks run one at a time in
     * submission order. Being static, this worker is shared by every HiUBTImpl instance.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 5, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("HiUbtRecordExecutor"));

    private UbtConfigBase config;
    private List<LoggerListener> listeners = new CopyOnWriteArrayList<>();
    private UBTExtraGlobalProperties globalProperties;
    private ExtraPropertiesProvider extraProperties;
    private HashMap<String, String> utmParams;
    private HashMap<String, String> ptmParams;

    //流控规则列表
    private List<FlowRule> flowRules;

    /**
     * All setup runs here, including registering the config-center listener and the first
     * flow-rule load.
     */
    public HiUBTImpl(UbtConfigBase config) {
        setup(config);
    }

    /**
     * The store is created before the upload manager, which receives it.
     */
    private void setup(UbtConfigBase config) {
        context = config.getContext();
        logStorage = new HlogStorage(config.getContext());
        this.config = config;
        uploader = new UbtPostManager(context, config.getAppId(), logStorage);
        debug = config.isTestMode();
        performanceLog = config.isEnabled();
        wifiOnly = config.isUploadEnabled();
        //初始化配置中心拉取
        initConfigCenter();
    }

    /**
     * Registers for updates and then loads rules once straight away, so rules the config client
     * already holds apply before any update arrives. An exception thrown while registering or
     * loading is printed here, leaving flowRules unchanged and the client's debug switched on.
     */
    private void initConfigCenter() {
        try {
            ConfigCenterManager.requireInstance().addModuleListener(EMPTY, new UpdateListener() {
                @Override
                public void onSuccess() {
                    // The config client's debug output is switched off around the reload and back
                    // on afterwards.
                    if (ConfigCenterManager.isReady()) {
                        ConfigCenterManager.setDebug(false);
                        //监听到更新后获取项目下的所有模块配置，然后把流控规则刷新
                        loadFlowRules();
                        //恢复Debug模式
                        ConfigCenterManager.setDebug(true);
                    }
                }

                // A failed update keeps the current flowRules.
                @Override
                public void onFailure() {}
            });

            //首次加载流控规则
            loadFlowRules();
        } catch (Exception e) {
            e.printStackTrace();
            ConfigCenterManager.setDebug(true);
        }
    }

    private void loadFlowRules() {
        //调用配置中心客户端的接口传入”“加载项目下所有模块的配置，获取TianqiClientLimitFlow字段的值
        String clientLimitFlow = ConfigCenterManager.requireInstance().getModuleConfig(EMPTY)
                .getString("TianqiClientLimitFlow", EMPTY);
        // An empty or missing value keeps the previous list, so a reload can replace rules but
        // never clear them.
        if (!TextUtils.isEmpty(clientLimitFlow)) {
            Type flowRuleType = new TypeToken<List<FlowRule>>() {}.getType();
            // The TypeToken carries the generic List<FlowRule> type, so Gson builds FlowRule
            // objects rather than plain maps.
            flowRules = new Gson().fromJson(clientLimitFlow, flowRuleType);
        }
    }

    /**
     * Stored logs are not touched here. It only runs UbtSetup.setupDefault, and only when
     * DeviceIdProvider reports support for the context.
     */
    public void flush() {
        if (DeviceIdProvider.isSupported(context)) {
            UbtSetup.setupDefault(context);
        }
    }

    private Context getContext() {
        return context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isPerformanceLog() {
        return performanceLog;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * Synchronous path with no properties and no extra type; the event is built and uploaded on
     * the caller's thread.
     */
    public void track(String eventId, HashMap<String, String> businessInfo, HashMap<String, String> baseParams) {
        dispatch(eventId, null, businessInfo, baseParams, true, null);

    }

    /**
     * 根据服务端配置的流控规则命中采集率
     */
    public boolean shouldSample(String eventId, HashMap<String, String> properties){
        // Any exception during the scan, such as a null properties map reaching properties.get, is
        // printed and the event counts as not sampled.
        try {
            // With no rules loaded every event is rejected, so sampling only happens once rules
            // are configured.
            if (flowRules == null || (flowRules != null && flowRules.size() <= 0)) {
                return false;
            }

            for (FlowRule flowRule: flowRules) {
                // Null fields are replaced in place on the shared rule objects, so the equals
                // calls below cannot throw.
                if (flowRule.eventType == null) {
                    flowRule.eventType = EMPTY;
                }

                if (flowRule.paramValue == null) {
                    flowRule.paramValue = EMPTY;
                }

                //命中全事件采集
                if (ALL_SCOPE.equals(flowRule.eventType)) {
                    // Rules after the first ALL rule are never reached: its rate alone decides any
                    // event that an earlier rule has not already accepted.
                    return hitSampleRate(flowRule.sampleRate);
                }

                //规则与当前事件类型一致
                if (!flowRule.eventType.equals(eventId)) {
                    continue;
                }

                String tmpValue = EMPTY;
                // Each event type matches its rule against one property: pointId for others,
                // pageId for both page events, buttonName for clickButton and moduleId for
                // moduleExpose. A missing property gives null, which no rule value equals.
                switch (flowRule.eventType) {
                    case OTHERS_EVENT:
                        tmpValue = properties.get("pointId");
                        break;
                    case PAGE_VIEW_OUT_EVENT:
                    case PAGE_VIEW_EVENT:
                        tmpValue = properties.get("pageId");
                        break;
                    case CLICK_BUTTON_EVENT:
                        tmpValue = properties.get("buttonName");
                        break;
                    case MODULE_EXPOSE_EVENT:
                        tmpValue = properties.get("moduleId");
                        break;
                    default:
                        break;
                }

                //命中参数值相等 & 命中采样率
                if (flowRule.paramValue.equals(tmpValue) && hitSampleRate(flowRule.sampleRate)) {
                    // A failed roll on one matching rule falls through to later rules, so several
                    // rules for the same event and value each get their own chance.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no rule accepted the event or an exception was caught.
        return false;
    }

    /**
     * 依据采样率信息判断是否命中采样率
     *
     * @param sampleRate 采样率
     */
    private boolean hitSampleRate(int sampleRate) {
        // Example: with sampleRate 30, draws 1 to 30 pass and 31 to 100 fail, about 30% of calls;
        // a rate of 100 or more always passes.
        Random random = new Random();
        //生成0到99的随机数，加1后就是1到100
        int randomInt = random.nextInt(100) + 1;
        // Zero and negative rates never pass, because the draw is at least 1.
        if (sampleRate == 0) {
            return false;
        } else {
            return randomInt <= sampleRate;
        }
    }

    /**
     * Asynchronous path: the event goes onto the worker queue.
     */
    public void track(String eventId, HashMap<String, String> properties, HashMap<String, String> businessInfo, HashMap<String, String> baseParams, String extraType) {
        dispatch(eventId, properties, businessInfo, baseParams, false, extraType);

    }

    private void dispatch(String eventId, HashMap<String, String> properties, HashMap<String, String> businessInfo, HashMap<String, String> baseParams, boolean needFlush, String extraType) {
        if (!enabled) {
            return;
        }

        // needFlush is true only when called from the three-map track overload.
        if (needFlush) {
            writeSync(eventId, properties, businessInfo, baseParams, extraType);
        } else {
            // The timestamp is taken at submit time, so time spent in the queue does not shift the
            // recorded event time.
            EXECUTOR.submit(new RecordTask(eventId, System.currentTimeMillis(), properties, businessInfo, baseParams, extraType));
        }
    }

    /**
     * Builds, logs and notifies on the caller's thread, then sends this single record without
     * going through the store. Only a failed upload appends it to the store, where a later
     * RecordTask batch can pick it up.
     */
    private void writeSync(String eventId, HashMap<String, String> properties, HashMap<String, String> businessInfo, HashMap<String, String> baseParams, String extraType) {
        long startTime = System.currentTimeMillis();
		final JYUbtPb.LoggerModel model = buildLoggerModel(eventId, properties, businessInfo, baseParams, System.currentTimeMillis(), extraType);
		long endTime = System.currentTimeMillis();
		LoggerManager.d("UBTLog_PERFORMANCE", endTime -startTime + "");
		final byte[] bytes = model.toByteArray();
		LoggerManager.d("UBTLog_PERFORMANCE", "转成字节耗时" + (System.currentTimeMillis() - endTime));
        LoggerManager.d(EMPTY, EMPTY + UbtLogUtils.formatModel(model) + EMPTY);
        // Listeners run synchronously on this thread and see the finished model before the upload
        // starts.
        notifyListeners(model);

		uploader.upload(bytes, new UbtPostManager.UploadCallback() {
			@Override
			public void onSuccess() {
				//nothing
			}

			@Override
			public void onFailure(int code) {
				// The failure code is ignored; every failed direct upload becomes one stored
				// entry.
				logStorage.append(bytes);
			}
		});
    }

    /**
     * Builds the TrackModel payload and wraps it in a LoggerModel. The caller's and provider maps
     * go through MapUtils.copyMap before reaching the builders, while utm and ptm are added
     * straight from the fields.
     */
    private JYUbtPb.LoggerModel buildLoggerModel(String eventId, HashMap<String, String> properties, HashMap<String, String> businessInfo, HashMap<String, String> baseParams, long timestamp, String extraType) {
        long startTime = System.currentTimeMillis();
        // The session id is fetched before the sequence id in this chain. When getSessionId starts
        // a new session, the sequence has just been reset, so this record gets sequence 1.
        JYUbtPb.TrackModel.Builder builder = JYUbtPb.TrackModel.newBuilder()
                .setSessionId(SessionTracker.INSTANCE.getSessionId())
                .setSequenceId(SessionTracker.INSTANCE.nextSequenceId())
                .setEventId(eventId);
        // businessInfo fills detailProperties and baseParams fills businessInfo; a null map
        // contributes nothing.
        builder.putAllDetailProperties(businessInfo == null ? Collections.<String, String>emptyMap() : MapUtils
                .copyMap(businessInfo));
        builder.putAllBusinessInfo(baseParams == null ? Collections.<String, String>emptyMap() : MapUtils
                .copyMap(baseParams));
        BasicInfoProvider basicInfoProvider = this.config.getBasicInfoProvider();
        HashMap<String, String> providerParams = basicInfoProvider != null ? basicInfoProvider.getBasicParams() : null;
        // Provider params form the base and the event's properties are laid over them, so the
        // event wins on a shared key. The result goes into the LoggerModel's baseparams, not the
        // TrackModel.
        HashMap<String, String> basicParams = providerParams != null ? MapUtils.copyMap(providerParams) : new HashMap<String, String>();
        if (properties != null && properties.size() > 0) {
            basicParams.putAll(properties);
        }
        // Null when neither global properties nor an extra provider is set.
        HashMap<String, String> extraProps = mergeExtraProperties();
        builder.putAllExtraProperties(extraProps == null ? Collections
                .<String, String>emptyMap() : MapUtils.copyMap(extraProps));
        // Once set through setUtm or setPtmParams, these values are attached to every later event
        // until the next call replaces them.
        if (utmParams != null) {
            builder.putAllUtm(utmParams);
        }
        if (ptmParams != null) {
            builder.putAllPtm(ptmParams);
        }

        JYUbtPb.TrackModel trackModel = builder.build();

        // Milliseconds are split into seconds and nanos: 12345 ms gives 12 seconds and 345 ×
        // 1,000,000 = 345,000,000 nanos. The TrackModel is packed into an Any, and each record
        // gets a fresh random log id.
        JYUbtPb.LoggerModel logModel = JYUbtPb.LoggerModel.newBuilder()
                .setLogerType(EMPTY)
                .setExtraType(extraType == null ? EMPTY : extraType)
                .setTimestamp(Timestamp.newBuilder()
                        .setSeconds(timestamp / 1000)
                        .setNanos((int) ((timestamp % 1000) * 1000000)).build())
                .setLogid(SessionTracker.INSTANCE.newRandomId())
                .setInfo(Any.pack(trackModel))
                .putAllBaseparams(basicParams).build();
        long endTime = System.currentTimeMillis();
		// The flag is read from the HiUbtManager singleton, so build timing is logged only while
		// business debug is on there.
		if (HiUbtManager.getInstance().isBizDebugEnabled()) {
			LoggerManager.d("UBTLog_PERFORMANCE", endTime - startTime + "");
		}
        return logModel;
    }

    public void addListener(LoggerListener loggerListener) {
        listeners.add(loggerListener);
    }

    public void removeListener(LoggerListener loggerListener) {
        listeners.remove(loggerListener);
    }

    /**
     * Listeners run on whichever thread built the event: the caller's in writeSync, the worker's
     * in RecordTask. Iterating a CopyOnWriteArrayList walks a snapshot, so an add or remove during
     * the loop does not affect it.
     */
    private void notifyListeners(JYUbtPb.LoggerModel model) {
        for (LoggerListener listener : listeners) {
            listener.onLogEvent(model);
        }
    }

    public void setGlobalProperties(UBTExtraGlobalProperties properties) {
        globalProperties = properties;
    }

    public UBTExtraGlobalProperties getGlobalProperties() {
        return globalProperties;
    }

    public void setExtraProvider(ExtraPropertiesProvider provider) {
        extraProperties = provider;
    }

    /**
     * Global properties form the base and the provider's values override them on duplicate keys. A
     * new map is built and the provider is queried on every event.
     */
    private HashMap<String, String> mergeExtraProperties() {
        if (globalProperties == null && extraProperties == null) {
            return null;
        }
        final HashMap hashMap = new HashMap<String, String>(globalProperties == null ? new HashMap<String, String>() : new HashMap<>(globalProperties));
        if (extraProperties != null) {
            hashMap.putAll(extraProperties.getProperties());
        }
        return hashMap;
    }

    /**
     * Each call replaces all earlier utm values instead of merging; the LinkedHashMap keeps the
     * keys in insertion order.
     */
    public void setUtm(final String channelType, final String source, final String content, final String campaign, final String utmExtra) {
        if (utmParams == null) {
            utmParams = new LinkedHashMap<>();
        } else {
            utmParams.clear();
        }
        utmParams.put("utm_medium", channelType);
        utmParams.put("utm_source", source);
        utmParams.put("utm_content", content);
        utmParams.put("utm_campaign", campaign);
        utmParams.put("", utmExtra);
    }

    /**
     * A null callback leaves ptm_content out of the map.
     */
    public void setPtm(final String adSource, String materialSource, String materialGroup, String material, final EventCallback callback) {
        setPtmParams(adSource, materialSource, materialGroup, material, callback == null ? null : callback.getContent());
    }

    /**
     * Like setUtm, it clears earlier values before filling in the new ones.
     */
    public void setPtmParams(String adSource, String materialSource, String materialGroup, String material, String groupValue) {
        if (ptmParams == null) {
            ptmParams = new LinkedHashMap<>();
        } else {
            ptmParams.clear();
        }

        ptmParams.put("ptm_category", adSource);
        ptmParams.put("", materialSource);
        ptmParams.put("ptm_block", materialGroup);
        ptmParams.put("ptm_point", material);

        if (groupValue != null) {
            ptmParams.put("ptm_content", groupValue);
        }
    }

    /**
     * One queued record: it builds the model off the caller's thread, stores it, and every
     * flushThreshold records tries to upload everything stored as a single batch.
     */
    private class RecordTask implements Runnable {

        private long timestamp;
        /**
         * Holds the event id passed by dispatch and is used as the event id when the model is
         * built.
         */
        private String sessionFields;
        private final String extraType;
        private HashMap<String, String> properties;
        private HashMap<String, String> businessInfo;
        private HashMap<String, String> baseParams;

        public RecordTask(String sessionFields, long timestamp, HashMap<String, String> properties, HashMap<String, String> businessInfo, HashMap<String, String> baseParams, String extraType) {
            this.sessionFields = sessionFields;
            this.timestamp = timestamp;
            this.properties = properties;
            this.businessInfo = businessInfo;
            this.baseParams = baseParams;
            this.extraType = extraType;
        }

        @Override
        public void run() {
            final JYUbtPb.LoggerModel loggerModel = buildLoggerModel(sessionFields, properties, businessInfo, baseParams, timestamp, extraType);
            final byte[] array = loggerModel.toByteArray();
			if (HiUbtManager.getInstance().isBizDebugEnabled()) {
				LoggerManager.d(EMPTY, EMPTY + UbtLogUtils.formatModel(loggerModel) + EMPTY);
			}
            notifyListeners(loggerModel);
            // Unlike writeSync, every queued record is stored first; the batch upload below reads
            // back from the store.
            logStorage.append(array);
            pendingCount++;
            // Example with a threshold of 10: records 1 to 9 only append. The tenth resets the
            // count, flushes the store and gathers all stored chunks, including entries left by
            // failed direct uploads.
            if (pendingCount >= flushThreshold) {
                pendingCount = 0;
                logStorage.flush();
                // The result wraps whatever the store currently holds, or is an empty chunk whose
                // count is 0.
                final LogChunk chunk = logStorage.getChunk(-1);
                final int count = chunk.countEntries();
                if (debug) {
					LoggerManager.d(EMPTY, "当前日志数量" + count);
                }
                final long startTime = System.currentTimeMillis();
                // If an upload is still running or nothing is stored, this round is skipped and
                // the data stays stored for a later batch.
                if (!uploader.isUploading() && count > 0) {
                    final byte[] data = UploadDataEncoder.encode(chunk);
                    if (debug) {
                        LoggerManager.d(EMPTY, "开始上传--》字节大小" + data.length);
                        UbtLogUtils.printUploadLog(data);
                    }
					uploader.upload(data, new UbtPostManager.UploadCallback() {
						@Override
						public void onSuccess() {
							if (debug) {
								LoggerManager.d(EMPTY, "上传成功，删除chunk");
								LoggerManager.d("UBTLog_PERFORMANCE", System.currentTimeMillis() - startTime + "");
							}
							// Only a confirmed upload deletes the batch. After a failure the
							// chunks remain and are sent again with newer entries next time.
							chunk.commit();
						}

						@Override
						public void onFailure(int code) {
							// On 429 the counter restarts, so ten more records must arrive before
							// the next attempt; other codes leave it unchanged.
							if (code == 429) {
								pendingCount = 0;
							}
							if (debug) {
								LoggerManager.d(EMPTY, "");
							}
						}
					});
                }
            }
        }
    }
}
