/*
 * Each report builds a string map and passes it, with an event id and the fixed "push" category,
 * to UbtTracker.trackCustomEvent.
 */
package com.cytavel.push;

import android.content.Context;

import com.cytavel.bundlelibrary.events.UbtTracker;

import java.util.HashMap;

/**
 * Reports what happens to a push message (shown, tapped, opened a page, failed) as UBT custom
 * events in the "push" category.
 */
public class PushEventTracker {
    public static final String CATEGORY = "push";

    private PushEventTracker() {
    }

    public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
        UbtTracker.trackCustomEvent(eventId, CATEGORY, params);
    }

    public static void reportPushJump(Context context, String data) {
        HashMap<String, String> params = new HashMap<>();
        // A null value becomes an empty string, so every jump event carries the "data" key.
        params.put("data", data == null ? "" : data);
        reportEvent(context, "user_push_jump", params);
    }

    public static void reportPushError(Context context, String method, String data, String message) {
        HashMap<String, String> params = new HashMap<>();
        // The three keys are always present; null inputs become empty strings.
        params.put("method", method == null ? "" : method);
        params.put("data", data == null ? "" : data);
        params.put("message", message == null ? "" : message);
        reportEvent(context, "user_push_error", params);
    }
}
