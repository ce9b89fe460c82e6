/*
 * Holds the shared string keys, metric names, environment tags and small int codes that the APM
 * code uses to label and report data, grouped into nested classes by metric kind. It holds only
 * constants and has no behaviour. Each String and int here is a compile-time constant, so Java
 * copies its value into every class that uses it, and those classes must be recompiled when a
 * value changes.
 */
package com.cytavel.apm.matrix;

public class Constants {

    /**
     * Fields declared in an interface are implicitly public static final, so these behave exactly
     * like the static final fields in the nested classes below.
     */
    public interface EModule {
        String JYChangeBattery = "JYChangeBattery";
        String JYBike = "JYBike";
        String JYTaxi= "JYTaxi";
        String JYHitch = "JYHitch";
        String JYBus = "JYBus";
        String JYEVehicle = "JYEVehicle";
        String JYFinance = "JYFinance";
        String JYMoments = "JYMoments";
        String JYMoped = "JYMoped";
    }

    public interface APMServer {
        String UBT_SERVER_PRO = "https://apmgw.example/metrics";
    }

    /**
     * HuskyAPM compares the configured env tag against PRO with equalsIgnoreCase, so "PRO" or
     * "Pro" also count as production; TEST's stored value is "devTest", not "test".
     */
    public static class IEnvironment {
        public static final String DEV = "dev";
        public static final String FAT = "fat";
        public static final String UAT = "uat";
        public static final String PRE = "pre";
        public static final String PRO = "pro";
        public static final String VUAT = "vuat";
        public static final String TEST = "devTest";
    }

    public static class Config{
        /**
         * 5 * 1000 evaluates to 5000 at compile time.
         */
        public static final int DURATION_FPS_REPORT = 5 * 1000;
    }

    public static class Metric{
        public static final String LAG = "lag";
        public static final String STARTUP = "startup";
        public static final String FPS = "fps";
        public static final String CRASH = "crash";
        public static final String NATIVE_CRASH = "native_crash";
        public static final String NETWORK = "network";
        public static final String PAGELOAD = "pageload";
        public static final String ANR = "anr";
        public static final String OOM = "oom";
        public static final String CUSTOM_LOG = "customLog";
        public static final String CUSTOM_EXCEPTION = "customException";
        public static final String NET_DIAGNOSE = "networkdiagnose";

        /**
         * 不在切换后台期间卡顿
         */
        public static final String LAG_ANR = "lag_anr";
    }

    public static class Crash {
        public static final String DEVICE_INFO = "deviceInfo";
        /**
         * Holds the same string as Metric.CRASH, so a comparison by value cannot tell the two
         * apart.
         */
        public static final String CRASH_CATEGORY_NATIVE = "crash";
    }

    /**
     * The three SCENE_ values 1, 2 and 3 are distinct, so a scene code maps to exactly one
     * component kind.
     */
    public static class Startup{
        /**
         * 代表Activity创建的场景
         */
        public static final int SCENE_ACTIVITY = 1;

        /**
         * 代表Service创建的场景
         */
        public static final int SCENE_SERVICE = 2;

        /**
         * 代表BroadcastReceiver创建的场景
         */
        public static final int SCENE_BROADCAST = 3;

        public static final int VAL_COLD = 0;
        public static final int VAL_WARN = 1;

        public static final int LAUNCH_ACTIVITY = 100;
        public static final int RECEIVER = 113;
        public static final int CREATE_SERVICE = 114;

        /**
         * Network.KEY_TOTAL has the same field name but a different value, so always qualify it
         * with the nested class to get the intended key.
         */
        public static final String KEY_TOTAL = "startupTotal";
        public static final String KEY_FIRST_PAGE = "startupFirstPage";
        public static final String KEY_APP_CREATE = "startupAppCreate";
        public static final String KEY_STARTUP_TYPE = "isWarmStartup";
        public static final String KEY_STARTUP_SCENE = "appCreateScene";
    }

    public static class EvilMethod {
        /**
         * These stack types are upper case while the Lag TYPE_ values are lower case;
         * String.equals is case-sensitive, so "ANR" and "anr" never match each other.
         */
        public static final String STACK_TYPE_NORMAL = "NORMAL";
        public static final String STACK_TYPE_ANR = "ANR";
        public static final String STACK_TYPE_STARTUP = "STARTUP";
        public static final String STACK_TYPE_ENTER = "ENTER";
        public static final String STACK_TYPE_FULL = "FULL";
    }

    public static class Network{
        public static final String KEY_TOTAL = "networkTotalTime";
        public static final String KEY_DNS_DURATION = "networkDNSTime";
        public static final String KEY_TCP_HANDSHAKE_DURATION = "networkCNNTime";
        public static final String KEY_SSL_DURATION = "networkSSLTime";
        public static final String KEY_FIRST_BYTE_TIME = "networkWRRTime";
        public static final String KEY_NETWORK_RESPONSE_DURATION = "networkResponseTime";
        public static final String KEY_LAUNCH_STAGE = "launchStage";
        public static final String KEY_TLS_VERSION = "tlsVersion";
    }

    public static class PageLoad{
        public static final String KEY_LOAD_DURATION = "pageLoadTime";
    }

    public static class Lag{
        public static final String KEY_LAG_TIME = "time";

        public static final String KEY_COST = "cost";
        public static final String KEY_MEM = "men";
        public static final String KEY_MEM_FREE = "men_free";
        public static final String KEY_DALVIK_HEAP = "dalvik_heap";
        public static final String KEY_NATIVE_HEAP = "native_heap";
        public static final String KEY_VM_SIZE = "vm_size";

        public static final String KEY_PROCESS = "process";
        public static final String KEY_STACK_KEY = "stackKey";
        public static final String KEY_CPU_USAGE = "cpuUsage";

        /**
         * 普通卡顿
         */
        public static final String TYPE_NORMAL = "normal";
        /**
         * 启动卡顿
         */
        public static final String TYPE_STARTUP = "startup";
        /**
         * ANR
         */
        public static final String TYPE_ANR = "anr";
    }
}
