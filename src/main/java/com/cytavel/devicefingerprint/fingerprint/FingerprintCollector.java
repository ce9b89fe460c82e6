/*
 * Gathers a device fingerprint by running three fixed groups of probes in parallel, each building
 * one JSONObject of labelled readings from kernel files, system properties, Build fields, settings
 * and helper classes. collect submits the three groups to a shared three-thread pool and waits for
 * them against one time budget read from the config center. Only when all three arrive in time
 * does it encrypt each group's JSON text into a map keyed Part1 to Part3. If the budget runs out
 * the map comes back empty, so callers get either every part or none. A failing probe never aborts
 * its group; its key holds a failure string instead.
 */
package com.cytavel.devicefingerprint.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.devicefingerprint.fingerprint.device.AccessibilityInfo;
import com.cytavel.devicefingerprint.fingerprint.device.ScreenInfo;
import com.cytavel.devicefingerprint.fingerprint.device.RootChecker;
import com.cytavel.devicefingerprint.fingerprint.device.SystemInfo;
import com.cytavel.devicefingerprint.fingerprint.device.SystemProperties;
import com.cytavel.devicefingerprint.fingerprint.device.SdCardInfo;
import com.cytavel.devicefingerprint.fingerprint.device.TimeLocaleInfo;
import com.cytavel.devicefingerprint.fingerprint.device.WifiInfo2;
import com.cytavel.devicefingerprint.fingerprint.hardware.BatteryInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.CameraInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.DebugChecker;
import com.cytavel.devicefingerprint.fingerprint.hardware.TelephonyInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.SensorInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.AudioInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.NetworkInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.CpuInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.StorageInfo;
import com.cytavel.devicefingerprint.fingerprint.hardware.CpuTemperature;
import com.cytavel.devicefingerprint.fingerprint.util.FileUtils;
import com.cytavel.devicefingerprint.fingerprint.source.EmulatorChecker;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * All state is static: one three-thread pool and one emulator checker, shared by every call and
 * every worker thread. Concurrent calls to collect therefore queue their parts behind each other
 * on the same three threads, and isEmulator runs on a pool thread rather than the caller's thread.
 */
public class FingerprintCollector {
    // 使用固定大小为3的线程池
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    // 创建一个模拟器环境检测类
    private static EmulatorChecker emulatorChecker = new EmulatorChecker();;


    /**
     * 独立的方法来收集每个部分的信息。
     *
     * @param partName 部分名称
     * @return 该部分收集的信息
     */
    private static JSONObject collectPart(String partName, Context context) throws Exception {
        // JSONObject类可以方便的构建成符合JSONArray和JSONObject数据格式的信息
        JSONObject partInfo = new JSONObject();
        // Builds one part's readings on a pool thread, with the part name choosing a fixed list of
        // keys. Each probe has its own try/catch, so an exception only replaces that one value
        // with the failure prefix plus the exception message; a failing IMEI probe, for example,
        // leaves every other Part1 key intact. A key's value is therefore whatever type its probe
        // returns on success, or a string on failure.
        switch (partName) {
            case "Part1":
                // 读取本次开机的 boot_id
                try {
                    // boot_id stays the same until the next reboot, so it ties the readings to one
                    // boot session.
                    partInfo.put("boot_id", FileUtils.readFile("/proc/sys/kernel/random/boot_id"));
                } catch (Exception e) {
                    partInfo.put("boot_id", "获取失败：" + e.getMessage());
                }
                try {
                    // Unlike boot_id, the kernel produces a new random UUID on every read of this
                    // file, so this value differs on each collection.
                    partInfo.put("uuid", FileUtils.readFile("/proc/sys/kernel/random/uuid"));
                } catch (Exception e) {
                    partInfo.put("uuid", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("Launcher", SystemInfo.getLauncher(context));
                } catch (Exception e) {
                    partInfo.put("Launcher", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("机型", SystemInfo.getPhoneModel());
                } catch (Exception e) {
                    partInfo.put("机型", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("无障碍列表", AccessibilityInfo.getAccessibilityList(context));
                } catch (Exception e) {
                    partInfo.put("无障碍列表", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("电量", SystemInfo.getBatteryLevel(context));
                } catch (Exception e) {
                    partInfo.put("电量", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("获取手机id IMEI SIm", TelephonyInfo.getPhoneIds(context));
                } catch (Exception e) {
                    partInfo.put("获取手机id IMEI SIm", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("自身wifi信息", WifiInfo2.getConnectedWifiInfo(context));
                } catch (Exception e) {
                    partInfo.put("自身wifi信息", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("获取附近wifi信息", WifiInfo2.getNearbyWifiInfo(context));
                } catch (Exception e) {
                    partInfo.put("获取附近wifi信息", "获取失败：" + e.getMessage());
                }
                try {
                    // Both properties are joined into one string, the primary ABI followed by the
                    // supported list, so a failure reading either one replaces the whole entry.
                    partInfo.put("cpu", "架构 : " + SystemProperties.get("ro.product.cpu.abi") + "支持的架构 ： " +SystemProperties.get("ro.product.cpu.abilist"));
                } catch (Exception e) {
                    partInfo.put("cpu", "获取失败：" + e.getMessage());
                }
                try {
                    // The architecture here comes from the running kernel through a shell command
                    // rather than from build properties.
                    partInfo.put("架构信息", SystemProperties.runCommand("uname -m"));
                } catch (Exception e) {
                    partInfo.put("架构信息", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("电池电量，电池健康度", BatteryInfo.getBatteryInfo(context));
                } catch (Exception e) {
                    partInfo.put("电池电量，电池健康度", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("网卡信息", NetworkInfo.getNetworkCardInfo(context));
                } catch (Exception e) {
                    partInfo.put("网卡信息", "获取失败：" + e.getMessage());
                }
                try {
                    // The key ends with a space, so anything reading this entry must use exactly
                    // the same key. The value is the WebView's default user agent string.
                    partInfo.put("设备标识 ", WebSettings.getDefaultUserAgent(context));
                } catch (Exception e) {
                    partInfo.put("设备标识 ", "获取失败：" + e.getMessage());
                }
                break;
            case "Part2":
                // Settings.System.getInt without a default throws SettingNotFoundException when
                // brightness is absent, and that lands in the catch below.
                try {
                    //亮度
                    partInfo.put("屏幕亮度", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                } catch (Exception e) {
                    partInfo.put("屏幕亮度", "获取失败：" + e.getMessage());
                }
                //获取cpu温度
                try {
                    partInfo.put("获取cpu架温度信息", CpuInfo.getCpuInfo(context));
                } catch (Exception e) {
                    partInfo.put("获取cpu架温度信息", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("获取cpu温度", CpuTemperature.getCpuTemperature());
                } catch (Exception e) {
                    partInfo.put("获取cpu温度", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("制造商", Build.MANUFACTURER);
                } catch (Exception e) {
                    partInfo.put("制造商", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("时区", TimeLocaleInfo.getTimeZone());
                } catch (Exception e) {
                    partInfo.put("时区", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("运行时间", TimeLocaleInfo.getUptime());
                } catch (Exception e) {
                    partInfo.put("运行时间", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("是否被root", RootChecker.isRooted(context));
                } catch (Exception e) {
                    partInfo.put("是否被root", "获取失败：" + e.getMessage());
                }
                try {
                    partInfo.put("型号", Build.MODEL);
                } catch (Exception e) {
                    // From here on the failure prefix has no colon after it, so code parsing
                    // failure strings must accept both forms.
                    partInfo.put("型号", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("品牌", Build.BRAND);
                } catch (Exception e) {
                    partInfo.put("品牌", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("安卓版本（发布版本）", Build.VERSION.RELEASE);
                } catch (Exception e) {
                    partInfo.put("安卓版本（发布版本）", "获取失败" + e.getMessage());
                }
                try {
                    // SDK_INT is stored as a number, while the other Build fields in this part are
                    // strings.
                    partInfo.put("API", Build.VERSION.SDK_INT);
                } catch (Exception e) {
                    partInfo.put("API", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("开发代号", Build.VERSION.CODENAME);
                } catch (Exception e) {
                    partInfo.put("开发代号", "获取失败" + e.getMessage());
                }
                //屏幕密度
                try {
                    // The size helper's value is followed by the density in dpi inside
                    // parentheses. The same size value is stored again on its own under a later
                    // key.
                    partInfo.put("密度", ScreenInfo.getScreenSize(context) + " (" + ScreenInfo.getDensityDpi(context) + ")");
                } catch (Exception e) {
                    partInfo.put("密度", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("设备", Build.DEVICE);
                } catch (Exception e) {
                    partInfo.put("设备", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("产品", Build.PRODUCT);
                } catch (Exception e) {
                    partInfo.put("产品", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("主板", Build.BOARD);
                } catch (Exception e) {
                    partInfo.put("主板", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("版本号", Build.ID);
                } catch (Exception e) {
                    partInfo.put("版本号", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("Java VM", System.getProperty("java.vm.version"));
                } catch (Exception e) {
                    partInfo.put("Java VM", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("安全补丁级别", SystemProperties.get("ro.build.version.security_patch"));
                } catch (Exception e) {
                    partInfo.put("安全补丁级别", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("基带", SystemProperties.get("gsm.version.baseband"));
                } catch (Exception e) {
                    partInfo.put("基带", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("构件类型", Build.TYPE);
                } catch (Exception e) {
                    partInfo.put("构件类型", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("增量版本", SystemProperties.get("ro.build.version.incremental"));
                } catch (Exception e) {
                    partInfo.put("增量版本", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("描述", SystemProperties.get("ro.build.description"));
                } catch (Exception e) {
                    partInfo.put("描述", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("指纹", Build.FINGERPRINT);
                } catch (Exception e) {
                    partInfo.put("指纹", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("构建者", SystemProperties.get("ro.build.host"));
                } catch (Exception e) {
                    partInfo.put("构建者", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("语言", TimeLocaleInfo.getLanguage(context));
                } catch (Exception e) {
                    partInfo.put("语言", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("隐藏状态栏", ScreenInfo.isStatusBarHidden(context));
                } catch (Exception e) {
                    partInfo.put("隐藏状态栏", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("开启导航栏", ScreenInfo.isNavigationBarShown(context));
                } catch (Exception e) {
                    partInfo.put("开启导航栏", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("SD卡启用", SdCardInfo.isSdCardEnabled());
                } catch (Exception e) {
                    partInfo.put("SD卡启用", "获取失败" + e.getMessage());
                }
                try {
                    // Four size readings are concatenated into one labelled string, so consumers
                    // must split on the labels. If any one helper throws, all four are lost.
                    partInfo.put("尺寸", "尺寸 1 : " + ScreenInfo.getDisplaySize(context) + "尺寸 2 : " + ScreenInfo.getRealDisplaySize(context) +"尺寸 3 : " + ScreenInfo.getPhysicalSize(context) + "尺寸 4 ： " + ScreenInfo.getDiagonalInches(context));
                } catch (Exception e) {
                    partInfo.put("尺寸", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("手机尺寸大小", ScreenInfo.getScreenSize(context));
                } catch (Exception e) {
                    partInfo.put("手机尺寸大小", "获取失败" + e.getMessage());
                }
                break;
            case "Part3":
                try {
                    partInfo.put("手机密度", ScreenInfo.getDensity(context));
                } catch (Exception e) {
                    partInfo.put("手机密度", "获取失败" + e.getMessage());
                }
                try {
                    // Width and height are joined with an x; for example, 1080 and 2400 give
                    // 1080x2400.
                    partInfo.put("分辨率", ScreenInfo.getScreenWidth(context) + "x" + String.valueOf(ScreenInfo.getScreenHeight(context)));
                } catch (Exception e) {
                    partInfo.put("分辨率", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("照相机参数", CameraInfo.getCameraInfo(context));
                } catch (Exception e) {
                    partInfo.put("照相机参数", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("音频", AudioInfo.getAudioInfo());
                } catch (Exception e) {
                    partInfo.put("音频", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("获取传感器信息", SensorInfo.getSensorInfo(context));
                } catch (Exception e) {
                    partInfo.put("获取传感器信息", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("信号强度", NetworkInfo.getSignalStrength(context));
                } catch (Exception e) {
                    partInfo.put("信号强度", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("声卡型号", SystemInfo.getSoundCardModel());
                } catch (Exception e) {
                    partInfo.put("声卡型号", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("驱动程序", SystemProperties.get("ro.hardware"));
                } catch (Exception e) {
                    partInfo.put("驱动程序", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("设备存储信息", StorageInfo.getStorageInfo(context));
                } catch (Exception e) {
                    partInfo.put("设备存储信息", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("su版本", SystemInfo.getSuVersion());
                } catch (Exception e) {
                    partInfo.put("su版本", "获取失败" + e.getMessage());
                }
                try {
                    partInfo.put("判断调试", DebugChecker.isDebugging(context));
                } catch (Exception e) {
                    partInfo.put("判断调试", "获取失败" + e.getMessage());
                }
                try {
                    // Concatenating with an empty string stores the result as the text true or
                    // false rather than as a JSON boolean.
                    partInfo.put("是否是虚拟机", "" + emulatorChecker.isEmulator(context));
                } catch (Exception e) {
                    partInfo.put("是否是虚拟机", "获取失败" + e.getMessage());
                }

                break;
            default:
                // Only Part1, Part2 and Part3 are accepted. Any other name throws, and collect
                // receives it wrapped in an ExecutionException from Future.get.
                throw new IllegalArgumentException("Invalid partName: " + partName);
        }
        // Never returns null, so putPartInfo's null check drops no part produced here.
        return partInfo;
    }

    private static long getCollectTime() {
        // Reads the window in milliseconds from the bike module's config, defaulting to 6000 when
        // the key is missing. The local 10000 below is used only when the configured text is empty
        // or not a whole number: 8000 yields 8000, abc yields 10000. The value is not
        // range-checked. Zero or a negative number makes collect return an empty map, because the
        // elapsed time can never be below it.
        String collect_fingerprint_time = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("collect_fingerprint_time", "6000");
        long collectTime = 10000;
        try {
            if (collect_fingerprint_time != null && !collect_fingerprint_time.isEmpty()) {
                collectTime = Long.parseLong(collect_fingerprint_time);
            }
        } catch (NumberFormatException e) {
            // 如果配置值不是一个有效的数字格式，捕获NumberFormatException
            // 这里使用默认值
        }
        // Logged at error level under this tag on every call, showing the window actually used.
        Log.e("okhttp,xxxx/xx", "实时采集时间: " + collectTime);
        return collectTime;
    }


    private static void putPartInfo(String partName, JSONObject part, HashMap<String, String> fingerprintMap) throws Exception {
        if (part != null) {
            // A null part is skipped and adds no key. Otherwise the part's JSON text is encrypted
            // and stored as a string under the part name. An encryption error propagates out of
            // collect, since collect does not catch it.
            fingerprintMap.put(partName, String.valueOf(AesEncryptor.encrypt(part.toString())));
        }
    }

    /**
     * 提交一个部分的收集任务到线程池。
     *
     * @param partName 部分名称
     * @return 该部分任务的Future对象
     */
    private static Future<JSONObject> submitPart(final String partName, final Context context) {
        // The lambda captures the context, so every probe in the part uses it from a pool thread.
        // The task starts as soon as a pool thread is free.
        Callable<JSONObject> task = () -> collectPart(partName, context);
        return executor.submit(task);
    }

    /**
     * 使用多线程来收集信息的主方法。
     *
     * @return 以部分名称为键、各部分加密后信息为值的HashMap
     * @throws Exception 如果加密各部分信息时发生错误
     */
    public static HashMap<String, String> collect(Context context) throws Exception {
        // 以部分名称为键保存各部分加密后的信息
        HashMap<String, String> fingerprintMap = new HashMap<>();
        // The three tasks are submitted before the clock starts and before the config is read.
        // They already run during that lookup, and the lookup time counts against the window.
        try {
            // 提交各部分收集任务到线程池
            Future<JSONObject> futurePart1 = submitPart("Part1", context);
            // With an idle pool the three parts run at the same time, one per thread. If an
            // earlier call still holds threads, these parts wait in the pool's queue while the
            // window keeps running.
            Future<JSONObject> futurePart2 = submitPart("Part2", context);
            Future<JSONObject> futurePart3 = submitPart("Part3", context);

            // 记录当前时间
            final long startTime = System.currentTimeMillis();

            // 获取采集时间（单位：毫秒）
            final long collectTimeWindow = getCollectTime();

            // 尝试获取partOne的数据，最多等待采集时间
            JSONObject Part1 = futurePart1.get(collectTimeWindow, TimeUnit.MILLISECONDS);

            // 计算等待Part1所经过的时间
            final long timeElapsed = System.currentTimeMillis() - startTime;

            // 检查经过时间是否在采集时间之内
            if (timeElapsed < collectTimeWindow) {
                // 尝试获取part2和part3的数据，最多等待剩余的采集时间
                JSONObject Part2 = futurePart2.get(collectTimeWindow - timeElapsed, TimeUnit.MILLISECONDS);
                // The remaining budget is recomputed before waiting for Part3, so time spent on
                // Part2 is subtracted. With a 6000 ms window, Part1 taking 2500 ms and Part2
                // another 1000 ms, Part2 may wait up to 3500 ms and Part3 up to 2500 ms. A part
                // that is already done returns at once, even when the remaining budget is zero or
                // below.
                JSONObject Part3 = futurePart3.get(collectTimeWindow - (System.currentTimeMillis() - startTime), TimeUnit.MILLISECONDS);

                // Storing starts only after all three gets succeed, so the map never holds some
                // parts without the others.
                putPartInfo("Part1", Part1, fingerprintMap);
                putPartInfo("Part2", Part2, fingerprintMap);
                putPartInfo("Part3", Part3, fingerprintMap);
            } else {
                // 未能在规定时间内收集到所有部分的信息
                fingerprintMap.clear(); // 清空fingerprintMap，因为没有得到完整的数据
            }
        } catch (InterruptedException e) {
            // Restoring the flag lets the caller see the interrupt. The returned map is still
            // empty because nothing is stored before the waits finish.
            Thread.currentThread().interrupt(); // 恢复中断状态
            e.printStackTrace();
        } catch (ExecutionException e) {
            // 当get()方法抛出ExecutionException时，表示收集任务内部发生了异常
            e.printStackTrace();
        } catch (TimeoutException e) {
            // 未能在规定时间内收集到所有部分的信息
            fingerprintMap.clear();
        }
        // Returns either all three encrypted parts or an empty map, since the timeout, interrupt
        // and failed-task paths all end here with nothing stored. Futures are not cancelled after
        // a timeout, so those tasks keep running on the shared pool and can hold threads that the
        // next call's parts need.
        return fingerprintMap;
    }

}
