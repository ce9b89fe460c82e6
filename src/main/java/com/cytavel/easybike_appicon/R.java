package com.cytavel.easybike_appicon;

/**
 * 防止被继承
 */
public final class R {
    private R(){}

    public static final class drawable {
        private drawable(){}
        public static final int ad_splash_background = 0x7f08005f;
        public static final int hello_bike_ic_launcher = 0x7f0800cc;
        public static final int icon_home_splash = 0x7f080142;
    }
}
