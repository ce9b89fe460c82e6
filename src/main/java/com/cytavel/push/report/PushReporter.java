/*
 * Each upload first checks that PushClient has stored an application and that the input is
 * non-empty, then forwards to PushRegister. A call that fails a check is dropped, not queued for
 * later.
 */
package com.cytavel.push.report;

import android.text.TextUtils;

import com.cytavel.push.PushClient;
import com.cytavel.push.jpush.PushRegister;

import java.util.Set;

/**
 * Reports the device to the push services: the client id becomes the push alias, the tags the
 * push tags. Nothing is sent before PushClient.init.
 */
public class PushReporter {

    public static void uploadClientId(String clientId) {
        if (PushClient.getApplication() == null || TextUtils.isEmpty(clientId)) {
            return;
        }
        PushRegister.getInstance().setAlias(clientId);
    }

    public static void uploadTags(Set<String> tags) {
        // A null set and an empty set are both ignored, so this cannot be used to clear the tags.
        if (PushClient.getApplication() == null || tags == null || tags.isEmpty()) {
            return;
        }
        PushRegister.getInstance().setTags(tags);
    }
}
