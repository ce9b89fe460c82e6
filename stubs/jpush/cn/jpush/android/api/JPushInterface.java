// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): the push service is an outside
// server and the SDK is not served. Keeps what the app registers (alias, tags, channels, builders)
// in memory so the rest of the app runs; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final Pattern VALID_TAG = Pattern.compile("^[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}$");

    private static boolean initialized;
    private static boolean debugMode;
    private static boolean lbsEnabled = true;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<>();
    private static final List<String> channels = new ArrayList<>();
    private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<>();

    public static void init(Context context) {
        // Only sets the flag, where the real SDK starts its service and registers the device with
        // the JPush server.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setLbsEnable(Context context, boolean enable) {
        lbsEnabled = enable;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(newTags);
    }

    public static Set<String> getTags() {
        return tags;
    }

    /** Keeps the tags JPush accepts: 1 to 40 letters, digits or _!@#$&*+=.| characters. */
    public static Set<String> filterValidTags(Set<String> input) {
        Set<String> valid = new LinkedHashSet<>();
        if (input != null) {
            for (String tag : input) {
                if (!TextUtils.isEmpty(tag) && VALID_TAG.matcher(tag).matches()) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    public static void setChannel(Context context, String channel) {
        channels.add(channel);
    }

    public static List<String> getChannels() {
        return channels;
    }

    public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    public static CustomPushNotificationBuilder getPushNotificationBuilder(int id) {
        return builders.get(id);
    }

    /**
     * Empty body, where the real SDK reports the opened notification to JPush for its statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
    }
}
