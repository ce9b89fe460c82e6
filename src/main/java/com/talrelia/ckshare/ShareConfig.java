package com.talrelia.ckshare;

/**
 * Process-wide default app ids, which ShareHandler uses when no per-instance id is set.
 */
public class ShareConfig {

    public static boolean debugEnabled = false;

    public static String defaultWechatAppId;
    public static String defaultQqAppId;
    public static String defaultSinaAppId;
}
