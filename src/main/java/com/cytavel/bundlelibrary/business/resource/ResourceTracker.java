/*
 * Keeps one process-wide track value in a static volatile field; saveResourceInfo overwrites it
 * and getTrackValue reads it from any thread.
 */
package com.cytavel.bundlelibrary.business.resource;

import android.text.TextUtils;

/**
 * Remembers the resource (id, type, content) that the page last reported through saveResourceInfo,
 * so that a later page can read it back as one track value: "resourceId_resourceType_contentId",
 * or "" when nothing was saved.
 */
public final class ResourceTracker {

    private static volatile String trackValue = "";

    private ResourceTracker() {
    }

    public static void saveResourceInfo(String resourceId, String resourceType, String contentId) {
        // A null or empty id clears the value. Otherwise a null type or content id is joined as
        // the text null: (12, null, 7) gives 12_null_7.
        trackValue = TextUtils.isEmpty(resourceId) ? "" : resourceId + "_" + resourceType + "_" + contentId;
    }

    public static String getTrackValue() {
        return trackValue;
    }
}
