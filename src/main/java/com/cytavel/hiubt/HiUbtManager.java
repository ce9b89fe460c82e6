/*
 * Static entry point for event tracking. init builds the single instance around a HiUBTImpl made
 * from a UbtConfigBase, then flushes it; getInstance hands out that instance afterwards. Every
 * track method funnels into dispatchEvent, which asks the impl whether to sample the event:
 * unsampled events go to impl.track, sampled ones are only written to the app log. The other
 * methods pass settings, listeners and page or button values straight to the impl. init must run
 * exactly once before any other call.
 */
package com.cytavel.hiubt;

import com.cytavel.android.component.logger.core.LoggerManager;
import com.cytavel.hiubt.event.BaseUbtEvent;
import com.cytavel.hiubt.event.EventCallback;
import com.cytavel.hiubt.event.UbtEvent;
import com.cytavel.hiubt.impl.HiUBTImpl;

import java.util.HashMap;
import java.util.Objects;

public class HiUbtManager {


    private HiUBTImpl impl;

    private static HiUbtManager instance;

    public static HiUbtManager getInstance() {
        // Throws instead of returning null, so callers such as
        // BaseBasicInfoProvider.getBasicParams fail if used before init.
        if (instance == null) {
            throw new RuntimeException("HiUBT has not been initialized");
        }
        return instance;
    }

    public static void init(UbtConfigBase config) {
        // A second init throws rather than replacing the existing impl.
        if (instance != null) {
            throw new RuntimeException("HiUBT can only be  initialized once!");
        }
        long now = System.currentTimeMillis();
        instance = new HiUbtManager(config);
        long next = System.currentTimeMillis();
        // Logs the milliseconds spent building the impl; the next log line gives the time spent in
        // the flush that follows.
        LoggerManager.d("initUbt cost", "HiUBT,init 11:" + (next - now));
        // The flush runs once, right after construction, on the thread that called init.
        instance.impl.flush();
        LoggerManager.d("initUbt cost", "HiUBT,init 99:" + (System.currentTimeMillis() - next));


    }

    private HiUbtManager(UbtConfigBase ubtConfigBase) {
        impl = new HiUBTImpl(ubtConfigBase);
    }

    public void setEnabled(boolean enabled) {
        impl.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return impl.isEnabled();
    }

    public void setExtraGlobalProperties(UBTExtraGlobalProperties properties) {
        impl.setGlobalProperties(properties);
    }

    public final boolean isBizDebugEnabled() {
        return impl.isDebug();
    }

    public final boolean isUploadEnabled() {
        // Returns the impl's performance-log flag.
        return impl.isPerformanceLog();
    }

    public final boolean isDeviceInfoRestricted() {
        // Backed by the impl's wifi-only flag; when it is true, getBasicParams drops device ids
        // and location.
        return impl.isWifiOnly();
    }

    public void setPropertiesProvider(ExtraPropertiesProvider provider) {
        impl.setExtraProvider(provider);
    }

    public UBTExtraGlobalProperties getExtraGlobalProperties() {
        return impl.getGlobalProperties();
    }

    public <T extends BaseUbtEvent> void trackEvent(T event) {
        // Passes null base params, so only the event's own detail properties, business info and
        // extra type are sent.
        dispatchEvent(event.getEventID(),
                null, event.getDetailProperties(), event.getBusinessInfo(), event.getExtraType()
        );
    }

    private void dispatchEvent(String eventId,
                               HashMap<String, String> tempBaseParams,
                               HashMap<String, String> detailProperties,
                               HashMap<String, String> businessInfo,
                               String extraType
    ) {
        // A true from shouldSample diverts the event to logEvent; only a false sends it through
        // impl.track.
        boolean trackEvent = !impl.shouldSample(eventId, detailProperties);
        if (trackEvent)
        {
            impl.track(eventId, tempBaseParams, detailProperties, businessInfo, extraType);
        }
        else
        {
            logEvent(eventId, tempBaseParams, detailProperties, businessInfo);
        }
    }

    private void logEvent(String eventId, HashMap<String, String> tempBaseParams, HashMap<String, String> detailProperties, HashMap<String, String> businessInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("eventId = " + eventId);
        // Null or empty maps are skipped, so an event with no maps logs as just "eventId = x".
        if (tempBaseParams != null && !tempBaseParams.isEmpty()) {
            builder.append(", tempBaseParams = ");
            builder.append(tempBaseParams);
        }
        if (detailProperties != null && !detailProperties.isEmpty()) {
            builder.append(", detailProperties = ");
            builder.append(detailProperties);
        }
        if (businessInfo != null && !businessInfo.isEmpty()) {
            builder.append(", businessInfo = ");
            builder.append(businessInfo);
        }
        com.cytavel.publicbundle.logger.AppLogger.log(builder.toString());
    }

    public void trackEvent(
            String eventId,
            HashMap<String, String> tempBaseParams,
            HashMap<String, String> detailProperties,
            HashMap<String, String> businessInfo) {

        // This path sends no extra type.
        dispatchEvent(eventId,
                tempBaseParams,
                detailProperties,
                businessInfo,
                null);
    }

    public void trackEventWithCategory(
            String eventId,
            String categoryId,
            HashMap<String, String> tempBaseParams,
            HashMap<String, String> detailProperties,
            HashMap<String, String> businessInfo) {

        // The categoryId travels as the extraType argument, not as a detail property as in
        // trackCategoryEvent.
        dispatchEvent(eventId,
                tempBaseParams,
                detailProperties,
                businessInfo,
                categoryId);
    }

    public <T extends UbtEvent> void trackEvent(T event) {
        if (event != null) {
            // A null event is ignored.
            dispatchEvent(event.getEventID(), null, event.getDetailProperties(), event.getBusinessInfo(), event.getExtraType());
        }
    }

    public void recordRawEvent(String su, String btn, String uc, String ocm, String expKeyValue) {
        // Only stores the five values on the impl through setUtm; no event is dispatched here.
        impl.setUtm(su, btn, uc, ocm, expKeyValue);
    }

    public void recordEvent(String pageId, String buttonId, String appVersion, String traceId, String expIds) {
        impl.setPtmParams(pageId, buttonId, appVersion, traceId, expIds);
    }

    public void trackEventWithCallback(String pageId, String buttonId, String appVersion, String traceId, EventCallback callback) {
        impl.setPtm(pageId, buttonId, appVersion, traceId, callback);
    }


    public void recordRawEventAlt(String su, String btn, String uc, String ocm, String expKeyValue) {
        // Forwards to the same setPtmParams as recordEvent, with the arguments in the same
        // positions.
        impl.setPtmParams(su, btn, uc, ocm, expKeyValue);
    }

    public void addLoggerListener(LoggerListener loggerListener) {
        impl.addListener(loggerListener);
    }

    public void removeLoggerListener(LoggerListener loggerListener) {
        impl.removeListener(loggerListener);
    }

    public void trackCategoryEvent(String eventId,
                                   String categoryId, HashMap<String, String> businessInfo) {
        HashMap<String, String> detailProperties = new HashMap<>();
        // The category goes into a new detail map, so no map supplied by the caller is changed.
        detailProperties.put("categoryId", categoryId);
        dispatchEvent(eventId,
                null,
                detailProperties,
                businessInfo, null);
    }

    public void trackCategoryEvent(String eventId,
                                   String categoryId, HashMap<String, String> businessInfo, String extraType) {
        HashMap<String, String> detailProperties = new HashMap<>();
        detailProperties.put("categoryId", categoryId);
        dispatchEvent(eventId,
                null,
                detailProperties,
                businessInfo, extraType);
    }

    public void trackPointEvent(String pointId,
                                String categoryId, HashMap<String, String> businessInfo) {
        HashMap<String, String> detailProperties = new HashMap<>();
        detailProperties.put("categoryId", categoryId);
        detailProperties.put("pointId", pointId);
        // All point events share the event id "others" and are told apart by the pointId and
        // categoryId in the detail map.
        dispatchEvent("others",
                null,
                detailProperties,
                businessInfo, null);
    }

    public void trackPointEvent(String pointId,
                                String categoryId, HashMap<String, String> businessInfo, String extraType) {
        HashMap<String, String> detailProperties = new HashMap<>();
        detailProperties.put("categoryId", categoryId);
        detailProperties.put("pointId", pointId);
        dispatchEvent("others",
                null,
                detailProperties,
                businessInfo, extraType);
    }


    public static String buildMetricsUrl(String region, String url) {
        // This compares the contents of the two strings.
        if (!Objects.equals(region, url))
        {
            // When region and url differ (the comparison is null-safe), url becomes a hyphenated
            // prefix of the gateway host. When they are equal, including when both are null, the
            // unprefixed host is returned.
            return "https://" + url + "-apmgw.ubt.example/metrics";
        }
        return "https://apmgw.ubt.example/metrics";
    }

}
