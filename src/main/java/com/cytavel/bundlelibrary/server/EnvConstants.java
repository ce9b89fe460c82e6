/*
 * Environment names matched by the server and H5 switches, plus the base address, version tag and
 * path used to build H5 page URLs.
 */
package com.cytavel.bundlelibrary.server;

public class EnvConstants {

    public static final String ENV_DEV = "dev";
    public static final String ENV_FAT = "fat";
    public static final String ENV_UAT = "uat";
    public static final String ENV_VUAT = "vuat";
    public static final String ENV_PRE = "pre";

    public static final String DEFAULT_ENV = "";
    public static final String LATEST_TAG = "latest";
    public static final String H5_BASE_URL = "https://m.ride.example/ebike-h5/";
    /**
     * Evaluates to "/activity/common".
     */
    public static final String ACTIVITY_COMMON_PATH = "/" + "activity" + "/" + "common";


}
