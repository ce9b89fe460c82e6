// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): the push service is an outside
// server and the SDK is not served. Keeps the alias and tags in memory; nothing is sent.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private String alias;
    private final List<String> tags = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The sn is ignored and no BindAliasCmdMessage result ever follows, whereas Getui later
     * reports the outcome to the app's intent service.
     */
    public boolean bindAlias(Context context, String alias, String sn) {
        this.alias = alias;
        return true;
    }

    public String getAlias() {
        return alias;
    }

    public int setTag(Context context, Tag[] newTags, String sn) {
        tags.clear();
        for (Tag tag : newTags) {
            tags.add(tag.getName());
        }
        return 0;
    }

    public List<String> getTags() {
        return tags;
    }
}
