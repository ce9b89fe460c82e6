/*
 * Holds constant environment path segments, a version segment and URL fragments that H5Environment
 * joins into web page addresses.
 */
package com.cytavel.bundlelibrary.environment;

@Deprecated
public class EnvUrls {

    public static final String DEV = "dev";
    public static final String FAT = "fat";
    public static final String UAT = "uat";
    public static final String VUAT = "vuat";
    public static final String PRO = "";

    public static final String LATEST = "latest";

    public static final String BASE_URL = "https://m.bikeshare.example/ebike-h5/";
    public static final String COMMON_PATH = "/activity/common";
}
