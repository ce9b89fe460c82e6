/*
 * Each event carries a fixed id, a detail map seeded with categoryId that only subclasses extend,
 * and a business map that callers fill through chained puts. extraType is set separately.
 */
package com.cytavel.hiubt.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One behaviour event: its event id, the detail properties that identify it (category, page,
 * button, point...) and the business info that the caller adds.
 */
public class BaseUbtEvent {

    private final String eventID;
    private final HashMap<String, String> detailProperties = new HashMap<>();
    private final HashMap<String, String> businessInfo = new HashMap<>();
    private String extraType;

    public BaseUbtEvent(String eventID, String categoryId) {
        this.eventID = eventID;
        detailProperties.put("categoryId", categoryId);
    }

    public String getEventID() {
        return eventID;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers alter the event.
     */
    public HashMap<String, String> getDetailProperties() {
        return detailProperties;
    }

    public HashMap<String, String> getBusinessInfo() {
        return businessInfo;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    protected void putDetailProperty(String key, String value) {
        detailProperties.put(key, value);
    }

    public BaseUbtEvent putBusinessInfo(String key, Object value) {
        // Values become strings through String.valueOf, so 5 becomes "5"; a null value is stored
        // as a null entry.
        businessInfo.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public BaseUbtEvent putAllBusinessInfo(Map<String, String> info) {
        if (info != null) {
            // A null map is skipped, and keys already present are overwritten by the new ones.
            businessInfo.putAll(info);
        }
        return this;
    }
}
