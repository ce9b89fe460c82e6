/*
 * Holds constant H5 web addresses: three app page roots, a base URL ending in a slash, and a
 * nested bare path name with no scheme or slash.
 */
package com.cytavel.gateway.enviroment.common;

public class H5Urls {
    public static final String ebikeH5Url = "https://m.ridehub.example/escooter-h5/";
    public static final String rentH5Url = "https://m.ridehub.example/AppRentH5Web/";
    public static final String hitchH5Url = "https://m.ridehub.example/AppRideHitchH5/";
    public static final String baseH5Url = "https://m.ridehub.example/";

    public static class CustomerServiceH5 {
        public static final String csH5Url = "AppRideCSH5";
    }
}
